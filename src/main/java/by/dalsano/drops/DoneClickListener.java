/*
 * Closes the settings activity on a done-button click; nothing is saved here, since the other
 * controls write preferences as they change.
 */
package by.dalsano.drops;

import android.view.View;

final class DoneClickListener implements View.OnClickListener
{
    final SettingsActivity activity;
    
    DoneClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View pView)    // done button way
    {
        activity.finish();
    }// onClick()
}// class DoneClickListener
