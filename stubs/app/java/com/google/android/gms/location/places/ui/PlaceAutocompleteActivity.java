/*
 * Stand-in for the Places library's autocomplete screen: three fields (name, latitude,
 * longitude, found by their tags) and an OK button. Valid input comes back as RESULT_OK with the
 * place; coordinates that are not numbers come back as PlaceAutocomplete.RESULT_ERROR.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlaceAutocompleteActivity extends Activity {

    private EditText name;
    private EditText latitude;
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        name = addField(layout, "name", "Place name", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitude = addField(layout, "latitude", "Latitude", number);
        longitude = addField(layout, "longitude", "Longitude", number);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setTag("ok");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPlace();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String tag, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    /**
     * The library's screen finds a place by searching; here the name and coordinates are typed by
     * hand. A blank name keeps the screen open with a field error, and coordinates that are not
     * numbers give RESULT_ERROR.
     */
    private void returnPlace() {
        if (name.getText().toString().trim().isEmpty()) {
            name.setError("Enter a name");
            return;
        }
        Intent result = new Intent();
        try {
            result.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, Double.parseDouble(latitude.getText().toString()));
            result.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, Double.parseDouble(longitude.getText().toString()));
        } catch (NumberFormatException e) {
            setResult(PlaceAutocomplete.RESULT_ERROR, result.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, "Invalid coordinates"));
            finish();
            return;
        }
        setResult(RESULT_OK, result.putExtra(PlaceAutocomplete.EXTRA_NAME, name.getText().toString().trim()));
        finish();
    }
}
