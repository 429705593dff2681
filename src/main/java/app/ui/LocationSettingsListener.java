/*
 * Dialog button handler that, for any button, opens the system location source settings screen by
 * starting an activity from the held ActivateLocation.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixvebex.app.ActivateLocation;

public class LocationSettingsListener implements DialogInterface.OnClickListener {

    public final ActivateLocation location;

    public LocationSettingsListener(ActivateLocation _location){
        location = _location;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton){

        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        location.startActivity(intent);

    }
}
