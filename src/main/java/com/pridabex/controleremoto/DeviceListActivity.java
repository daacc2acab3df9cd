package com.pridabex.controleremoto;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher: lists the phone's paired Bluetooth devices and opens the remote for the one tapped.
 */
public class DeviceListActivity extends Activity {

    // Key of the MAC address that MainActivity reads in onStart
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final ArrayList<String> enderecos = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        ArrayAdapter<String> pareados = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            pareados.add(device.getName() + "\n" + device.getAddress());
            enderecos.add(device.getAddress());
        }

        ListView lista = findViewById(R.id.dispositivos);
        lista.setAdapter(pareados);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Open the remote for the tapped device
                Intent i = new Intent(DeviceListActivity.this, MainActivity.class);
                i.putExtra(EXTRA_DEVICE_ADDRESS, enderecos.get(position));
                startActivity(i);
            }
        });
    }
}
