/*
 * Lets a user view the ad configuration names known to AdConfig and switch the active one. The
 * list shows AdConfig's name list, and a text view shows the current name. Tapping that text, or
 * long-pressing a row, opens a dialog with that configuration's JSON. Tapping a row with a
 * different name stores it through the ad delegate and then kills the process, so the app restarts
 * with the new configuration.
 */
package com.renvifen.core.ads.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.ads.R;

import java.util.List;

public class AdConfigActivity extends Activity {
    private String currentConfigurationString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_config_activity);

        ListView listView = (ListView) findViewById(R.id.listView);

        List<String> adConfigurations = AdConfig.getAdConfigurationNameList();

        // The adapter wraps the same list object AdConfig holds, so a row position indexes
        // straight into getAdConfigurationNameList() in the listeners.
        ArrayAdapter<String> adConfigAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, adConfigurations);
        listView.setAdapter(adConfigAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);

        // Captured once here; the text view's click handlers keep showing this name even if
        // AdConfig's current name changes later.
        currentConfigurationString = AdConfig.getCurrentAdConfigurationName();
        TextView currentConfigTextView = (TextView) findViewById(R.id.currentConfig);
        currentConfigTextView.setText(currentConfigurationString);
        currentConfigTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfigDetailsDialog(currentConfigurationString);
            }
        });

        currentConfigTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showConfigDetailsDialog(currentConfigurationString);
                return true;
            }
        });
    }

    private void showConfigDetailsDialog(String configName) {
        // getAdConfigJson loads and caches the JSON on first use; String.valueOf turns a missing
        // configuration into the text "null" instead of failing.
        String objectString = String.valueOf(AdConfig.getAdConfigJson(configName));
        AlertDialog.Builder builder = new AlertDialog.Builder(AdConfigActivity.this);
        builder.setMessage(objectString).setTitle(configName).show();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String configurationString = AdConfig.getAdConfigurationNameList().get(position);
            String currentConfigName = AdConfig.getCurrentAdConfigurationName();

            // Choosing the configuration already in use only shows a toast; nothing is cleared or
            // restarted.
            if (currentConfigName.equals(configurationString)) {
                // Toasts are shown only on the main thread; off it, the message is skipped but the
                // switch still proceeds.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(
                            AdConfigActivity.this,
                            AdConfigActivity.this.getResources().getString(R.string.ad_config_no_swap, currentConfigurationString),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(
                            AdConfigActivity.this,
                            AdConfigActivity.this.getResources().getString(R.string.ad_config_swap, configurationString),
                            Toast.LENGTH_LONG).show();
                }

                // The four-second delay leaves time for the toast to be read before the process is
                // killed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first drops the cached name, JSON and proxies before the new
                        // name is stored and the process ends.
                        AdConfig.clearCache();
                        AdConfig.setCurrentConfigurationAndRestart(configurationString);
                    }
                }, 4000);
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            String configurationString = AdConfig.getAdConfigurationNameList().get(position);

            showConfigDetailsDialog(configurationString);

            // Returning true consumes the long press, so the click listener does not also fire and
            // start a switch.
            return true;
        }
    };
}
