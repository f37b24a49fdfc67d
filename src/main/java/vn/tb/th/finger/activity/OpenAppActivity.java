/*
 * Acts as a headless shortcut: by the Cons.SET_APP extra it launches the app whose package
 * AppActivity stored under TOUCH_APP (0, also the default) or TOUCH_HOME_APP (1), or opens
 * ScreenCaptureActivity (2); other values open nothing. It finishes on its first resume.
 */
package vn.tb.th.finger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import vn.tb.th.finger.screenshot.ScreenCaptureActivity;
import vn.tb.th.finger.utils.Cons;
import vn.tb.th.finger.utils.Utils;

public class OpenAppActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent() != null){

            int open = getIntent().getIntExtra(Cons.SET_APP,0);

            if(open ==0){
                String packageName = Utils.getData(this,Utils.TOUCH_APP,"");

                try{
                    // getLaunchIntentForPackage returns null for an empty or unknown package; any
                    // exception from launching is swallowed, so nothing opens.
                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    startActivity(LaunchIntent);
                }catch(Exception e){

                }


            }else if (open ==1){
                String packageName = Utils.getData(this,Utils.TOUCH_HOME_APP,"");
                try{
                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    startActivity(LaunchIntent);
                }catch(Exception e){

                }
            }else if (open ==2){
                startActivity(new Intent(this, ScreenCaptureActivity.class));
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here closes this activity right after onCreate; the launched app or screen
        // keeps running.
        finish();
    }
}
