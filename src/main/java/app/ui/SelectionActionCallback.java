package app.ui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvebex.app.MonitoringEditText;

/**
 * Selection callback of MonitoringEditText: refuses the copy/paste action mode.
 */
public class SelectionActionCallback implements ActionMode.Callback {

    public final MonitoringEditText editText;

    public SelectionActionCallback(MonitoringEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
