/*
 * A stand-in for the cleaning-tasks app's API server. The real server, at the base URL in
 * com.fenretec.retrofit.RestClient, can't be had here, so this small HTTP server speaks the same
 * protocol: every call is a POST to /<name>.php with a form-encoded or multipart body, and every
 * reply is HTTP 200 with JSON {"status", "message", "data"}. All data lives in memory, per user
 * (users, their places, the areas of a place and the tasks of an area) and is lost on exit.
 * Uploaded photos are copied into a temp folder and served back under /uploads/<name>.
 */
package stub.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import fi.iki.elonen.NanoHTTPD;

public class ApiServer extends NanoHTTPD {
    private static final String STARTED_PROPERTY = "stub.api.started";
    private static final Gson GSON = new Gson();
    /** Endpoints that act for the user named by user_id. */
    private static final Set<String> USER_ENDPOINTS = new HashSet<>(Arrays.asList("change_password",
            "update_user", "location_list", "location_add", "location_update", "location_delete",
            "area_list", "area_add", "area_update", "area_delete",
            "task_list", "task_add", "task_update", "task_delete"));

    private final Object lock = new Object();
    private final File uploadDir;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Place> places = new LinkedHashMap<>();
    private final Map<Integer, Area> areas = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextUserId = 1;
    private int nextPlaceId = 1;
    private int nextAreaId = 1;
    private int nextTaskId = 1;
    private int nextUploadId = 1;

    private ApiServer(int port) throws IOException {
        super("127.0.0.1", port);
        uploadDir = Files.createTempDirectory("api-stand-in-uploads").toFile();
        uploadDir.deleteOnExit();
    }

    /** Runs in the foreground; the port comes from the system property stub.port (default 8099). */
    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("stub.port", 8099);
        new ApiServer(port).start(SOCKET_READ_TIMEOUT, false);
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/");
        while (true) {
            Thread.sleep(60000);
        }
    }

    /**
     * Starts a daemon server on 127.0.0.1:port unless one was already started in this JVM. The
     * guard is a system property, not a static field, because a test runner may load this class
     * in several class loaders; a port that is already bound counts as already running.
     */
    public static synchronized void startOnce(int port) {
        if (System.getProperty(STARTED_PROPERTY) != null) {
            return;
        }
        try {
            new ApiServer(port).start(SOCKET_READ_TIMEOUT, true);
        } catch (BindException e) {
            // Another copy of this class (or another process) is already listening there.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty(STARTED_PROPERTY, String.valueOf(port));
    }

    // ---- entities; Gson writes them as the JSON the app reads ----

    private static final class User {
        int id;
        @SerializedName("first_name") String firstName;
        @SerializedName("last_name") String lastName;
        String email;
        String phone;
        @SerializedName("profile_image") String profileImage = "";
        transient String password;
    }

    private static final class Place {
        int id;
        @SerializedName("user_id") int userId;
        String address;
        String lat = "";
        @SerializedName("long") String lng = "";
    }

    private static final class Area {
        int id;
        @SerializedName("location_id") int locationId;
        String name;
    }

    private static final class Task {
        int id;
        @SerializedName("location_id") int locationId;
        @SerializedName("area_id") int areaId;
        String name;
        @SerializedName("is_clean") String isClean = "No";
        @SerializedName("is_completed") String isCompleted = "";
        String comment = "";
        @SerializedName("task_image") String taskImage = "";
    }

    /** The decoded fields of one request, plus its file parts (field name -> temp file, name). */
    private static final class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, String[]> files = new HashMap<>();
        String host;

        /** The trimmed field, or null when it was not sent. */
        String get(String key) {
            String value = fields.get(key);
            return value == null ? null : value.trim();
        }

        /** The trimmed field, or the fallback when it was not sent. */
        String get(String key, String fallback) {
            String value = get(key);
            return value == null ? fallback : value;
        }

        /** The trimmed field; refuses the request with the message when it is missing or blank. */
        String require(String key, String message) {
            String value = get(key);
            if (value == null || value.isEmpty()) {
                throw new Refused(message);
            }
            return value;
        }

        /** Like require, but a field that was not sent at all gives the current value. */
        String update(String key, String current, String message) {
            return get(key) == null ? current : require(key, message);
        }

        int id(String key) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    // ---- HTTP ----

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.startsWith("/uploads/")) {
            return serveUpload(uri.substring("/uploads/".length()));
        }
        if (!uri.startsWith("/") || !uri.endsWith(".php")) {
            return notFound();
        }
        Request request;
        try {
            request = readRequest(session);
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        Map<String, Object> reply;
        synchronized (lock) {
            try {
                reply = handle(uri.substring(1, uri.length() - ".php".length()), request);
            } catch (Refused e) {
                reply = reply(false, e.getMessage(), null);
            }
        }
        if (reply == null) {
            return notFound();
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8",
                GSON.toJson(reply));
    }

    /**
     * nanohttpd puts form fields and multipart parts without a Content-Type into the parameters.
     * A multipart part with a Content-Type (Retrofit sends text fields as text/plain parts) is
     * saved to a temp file instead, with its file name, if any, as the parameter value. Parts
     * with a file name are uploads; the others are text fields read back from the temp file.
     */
    private static Request readRequest(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> tempFiles = new HashMap<>();
        session.parseBody(tempFiles);
        Request request = new Request();
        for (Map.Entry<String, List<String>> field : session.getParameters().entrySet()) {
            request.fields.put(field.getKey(), field.getValue().isEmpty() ? null : field.getValue().get(0));
        }
        request.host = session.getHeaders().get("host");
        for (Map.Entry<String, String> part : tempFiles.entrySet()) {
            String key = part.getKey();
            if (key.equals("postData")) {
                continue; // a body that is neither form-encoded nor multipart
            }
            String fileName = request.fields.get(key);
            if (fileName != null && !fileName.isEmpty()) {
                request.files.put(key, new String[] {part.getValue(), fileName});
                request.fields.remove(key);
            } else if (part.getValue().isEmpty()) {
                request.fields.put(key, ""); // nanohttpd saves no temp file for an empty part
            } else {
                byte[] bytes = Files.readAllBytes(new File(part.getValue()).toPath());
                request.fields.put(key, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return request;
    }

    private Response serveUpload(String name) {
        File file = new File(uploadDir, name);
        if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".") || !file.isFile()) {
            return notFound();
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, contentType(name),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return notFound();
        }
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": case "gif": case "webp": case "bmp":
                return "image/" + extension;
            default:
                return "image/jpeg";
        }
    }

    /** Copies the file part under a fresh name and returns its URL; without one, returns oldUrl. */
    private String storeUpload(Request request, String key, String oldUrl) {
        String[] part = request.files.get(key);
        if (part == null) {
            return oldUrl;
        }
        String extension = "";
        int dot = part[1].lastIndexOf('.');
        if (dot >= 0 && part[1].substring(dot + 1).matches("[A-Za-z0-9]{1,8}")) {
            extension = part[1].substring(dot).toLowerCase();
        }
        String name = "upload-" + (nextUploadId++) + extension;
        File target = new File(uploadDir, name);
        try {
            Files.copy(new File(part[0]).toPath(), target.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        target.deleteOnExit();
        String host = request.host != null ? request.host : "127.0.0.1:" + getListeningPort();
        return "http://" + host + "/uploads/" + name;
    }

    // ---- replies ----

    /** Thrown by the checks below; its message becomes a reply with status false. */
    private static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message, null, false, false);
        }
    }

    private static Map<String, Object> reply(boolean status, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("data", data); // Gson leaves out a null data
        return reply;
    }

    private static Map<String, Object> ok(String message, Object data) {
        return reply(true, message, data);
    }

    // ---- lookups; a place, area or task is found only for the user who owns it ----

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private boolean owns(User user, int placeId) {
        Place place = places.get(placeId);
        return place != null && place.userId == user.id;
    }

    private Place place(User user, int placeId) {
        if (!owns(user, placeId)) {
            throw new Refused("Place not found");
        }
        return places.get(placeId);
    }

    private Area area(User user, int areaId) {
        Area area = areas.get(areaId);
        if (area == null || !owns(user, area.locationId)) {
            throw new Refused("Area not found");
        }
        return area;
    }

    private Task task(User user, int taskId) {
        Task task = tasks.get(taskId);
        if (task == null || !owns(user, task.locationId)) {
            throw new Refused("Task not found");
        }
        return task;
    }

    private static <T> List<T> select(Collection<T> all, Predicate<T> wanted) {
        List<T> list = new ArrayList<>();
        for (T item : all) {
            if (wanted.test(item)) {
                list.add(item);
            }
        }
        return list;
    }

    private void removePlace(int placeId) {
        places.remove(placeId);
        areas.values().removeIf(area -> area.locationId == placeId);
        tasks.values().removeIf(task -> task.locationId == placeId);
    }

    // ---- endpoints ----

    /** Returns the reply for /<name>.php, or null when there is no such endpoint. */
    private Map<String, Object> handle(String name, Request r) {
        switch (name) {
            case "signup":
                return signup(r);
            case "login": {
                User user = userByEmail(r.get("email"));
                if (user == null || !user.password.equals(r.get("password"))) {
                    throw new Refused("Invalid email or password");
                }
                return ok("Login successful", user);
            }
            case "forgot_password":
                return ok("Password reset link sent to " + registered(r).email, null);
            case "delete_account": {
                User user = registered(r);
                for (Place place : select(places.values(), place -> place.userId == user.id)) {
                    removePlace(place.id);
                }
                users.remove(user.id);
                return ok("Account deleted successfully", null);
            }
            default:
                break;
        }

        // Every other endpoint acts for the user named by user_id.
        if (!USER_ENDPOINTS.contains(name)) {
            return null;
        }
        User user = users.get(r.id("user_id"));
        if (user == null) {
            throw new Refused("Unknown user");
        }
        switch (name) {
            case "change_password": {
                if (!user.password.equals(r.get("old_password"))) {
                    throw new Refused("Old password is incorrect");
                }
                user.password = r.require("new_password", "New password is required");
                return ok("Password changed successfully", null);
            }
            case "update_user":
                return updateUser(user, r);
            case "location_list":
                return ok("Places fetched successfully",
                        select(places.values(), place -> place.userId == user.id));
            case "location_add": {
                Place place = new Place();
                place.address = r.require("address", "Address is required");
                place.id = nextPlaceId++;
                place.userId = user.id;
                place.lat = r.get("lat", place.lat);
                place.lng = r.get("long", place.lng);
                places.put(place.id, place);
                return ok("Place added successfully", place);
            }
            case "location_update": {
                Place place = place(user, r.id("location_id"));
                place.address = r.require("address", "Address is required");
                place.lat = r.get("lat", place.lat);
                place.lng = r.get("long", place.lng);
                return ok("Place updated successfully", place);
            }
            case "location_delete":
                removePlace(place(user, r.id("location_id")).id);
                return ok("Place deleted successfully", null);
            case "area_list": {
                Place place = place(user, r.id("location_id"));
                return ok("Areas fetched successfully",
                        select(areas.values(), area -> area.locationId == place.id));
            }
            case "area_add": {
                Place place = place(user, r.id("location_id"));
                Area area = new Area();
                area.name = r.require("name", "Area name is required");
                area.id = nextAreaId++;
                area.locationId = place.id;
                areas.put(area.id, area);
                return ok("Area added successfully", area);
            }
            case "area_update": {
                Area area = area(user, r.id("area_id"));
                area.name = r.require("name", "Area name is required");
                return ok("Area updated successfully", area);
            }
            case "area_delete": {
                int areaId = area(user, r.id("area_id")).id;
                areas.remove(areaId);
                tasks.values().removeIf(task -> task.areaId == areaId);
                return ok("Area deleted successfully", null);
            }
            case "task_list": {
                Area area = area(user, r.id("area_id"));
                return ok("Tasks fetched successfully",
                        select(tasks.values(), task -> task.areaId == area.id));
            }
            case "task_add": {
                Area area = area(user, r.id("area_id"));
                Task task = new Task();
                setTask(task, r);
                task.id = nextTaskId++;
                task.locationId = area.locationId;
                task.areaId = area.id;
                tasks.put(task.id, task);
                return ok("Task added successfully", task);
            }
            case "task_update": {
                Task task = task(user, r.id("task_id"));
                setTask(task, r);
                return ok("Task updated successfully", task);
            }
            case "task_delete":
                tasks.remove(task(user, r.id("task_id")).id);
                return ok("Task deleted successfully", null);
            default:
                return null;
        }
    }

    private User registered(Request r) {
        User user = userByEmail(r.get("email"));
        if (user == null) {
            throw new Refused("Email is not registered");
        }
        return user;
    }

    private Map<String, Object> signup(Request r) {
        User user = new User();
        user.firstName = r.require("first_name", "First name is required");
        user.lastName = r.require("last_name", "Last name is required");
        user.phone = r.require("phone", "Phone is required");
        user.email = r.require("email", "Email is required");
        user.password = r.require("password", "Password is required");
        if (userByEmail(user.email) != null) {
            throw new Refused("Email already registered");
        }
        user.id = nextUserId++;
        users.put(user.id, user);
        return ok("Registration successful", null);
    }

    /** A field that is not sent keeps its value; one sent blank is refused. */
    private Map<String, Object> updateUser(User user, Request r) {
        String firstName = r.update("first_name", user.firstName, "First name is required");
        String lastName = r.update("last_name", user.lastName, "Last name is required");
        String phone = r.update("phone", user.phone, "Phone is required");
        String email = r.update("email", user.email, "Email is required");
        User owner = userByEmail(email);
        if (owner != null && owner != user) {
            throw new Refused("Email already registered");
        }
        user.firstName = firstName;
        user.lastName = lastName;
        user.phone = phone;
        user.email = email;
        user.profileImage = storeUpload(r, "profile_image", user.profileImage);
        return ok("Profile updated successfully", user);
    }

    /** Sets the task fields that were sent (name must be), and the photo if a new one came. */
    private void setTask(Task task, Request r) {
        task.name = r.require("name", "Task name is required");
        task.isClean = r.get("is_clean", task.isClean);
        task.isCompleted = r.get("is_completed", task.isCompleted);
        task.comment = r.get("comment", task.comment);
        task.taskImage = storeUpload(r, "task_image", task.taskImage);
    }
}
