/*
 * Seeds the Robolectric Bluetooth adapter with two bonded devices and launches DeviceListActivity.
 * It checks that each row shows the name and address on two lines, in the order the devices were
 * added. It then taps a row and checks that the started intent opens MainActivity with that row's
 * address as the extra.
 */
package com.pridabex.controleremoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /**
     * Builds a shadow device whose address and name the list rows are expected to show.
     */
    private static BluetoothDevice pareado(String nome, String endereco) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(endereco);
        shadowOf(device).setName(nome);
        return device;
    }

    @Test
    public void listsPairedDevicesAndOpensTheRemoteForTheTappedOne() {
        // A LinkedHashSet keeps insertion order, so the row positions asserted below are fixed; a
        // plain HashSet could list the devices either way.
        Set<BluetoothDevice> pareados = new LinkedHashSet<>();
        pareados.add(pareado("Sala", "00:11:22:33:44:55"));
        pareados.add(pareado("Quarto", "66:77:88:99:AA:BB"));
        // Must run before the activity is set up, because onCreate reads the bonded devices once
        // to fill the list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(pareados);

        DeviceListActivity activity = Robolectric.setupActivity(DeviceListActivity.class);
        ListView lista = activity.findViewById(R.id.dispositivos);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Sala\n00:11:22:33:44:55", lista.getAdapter().getItem(0));
        assertEquals("Quarto\n66:77:88:99:AA:BB", lista.getAdapter().getItem(1));

        // Tapping the second row rather than the first means a listener that always sent the first
        // address would fail.
        shadowOf(lista).performItemClick(1);
        Intent aberto = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), aberto.getComponent().getClassName());
        assertEquals("66:77:88:99:AA:BB", aberto.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }
}
