/*
 * Walks one weighing from a Bluetooth LE scale through the desktop screen under Robolectric's
 * Bluetooth shadows. The test plays the scale's side: it feeds a scan result, adds a discoverable
 * service and fires GATT callbacks, while the app does the scanning, connecting and subscribing.
 * Two identical measurement indications must give one stored weight record, unclaimed and marked
 * new. The title logo then opens the unclaimed list, where confirming the claim makes the record
 * normal and puts the weight on the desktop gauge. The steps must run in this order, because the
 * shadows only hold a scan or a GATT connection after the app has started one.
 */
package com.obremex.babysprout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.db.RecordStatus;
import com.obremex.babysprout.ui.DesktopActivity;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    /**
     * UUID of the indicating characteristic built below; the measurement bytes are delivered on
     * it.
     */
    private static final UUID MEASUREMENT = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the test below starts from whatever state Harness.reset()
        // leaves.
        Harness.reset();
        // the desktop plays its hint sound when new data arrives
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @Test
    public void aWeighingBecomesAnUnclaimedRecordThatCanBeClaimed() throws Exception {
        Harness.registerAndLogin(Harness.newLogin(), "secret1");
        Harness.createBaby("Dou", "BOY", Harness.daysAgo(200), 650, 3400);
        // The BLE feature and the enabled adapter must be in place before the desktop is built,
        // because the desktop starts its scan during setup() and get(0) below throws if no scan is
        // active.
        shadowOf(Harness.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) Harness.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();

        // the scale advertises, the app connects, discovers and asks for indications
        BluetoothDevice scale = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        // Delivering the advertisement through the app's own scan callback is what makes it call
        // connectGatt on this device.
        shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanCallback()
                .onScanResult(1, new ScanResult(scale, null, -50, 0L));
        // This GATT exists only because the scan result above led the app to connect.
        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        // The service has to be registered before the connection event, since the app's service
        // discovery only finds what was added here.
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The assertion directly after the callback shows that connecting, discovering and writing
        // the indication value to the descriptor all finish within that one call.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // 7.350 kg = 1470 steps of 5 g, sent twice within one second (records are keyed by the second)
        while (System.currentTimeMillis() % 1000 > 300) {
            // Waits until at most 300 ms of the current second have passed, so both indications
            // below fall in the same second; at 12.950 s it sleeps until 13.000 s. Without the
            // wait, the two could straddle a second boundary, give two records and fail the size
            // check.
            Thread.sleep(5);
        }
        // A flags byte of zero, then the raw weight little-endian: 0x05BE = 1470, and 1470 × 5 g =
        // 7350 g.
        byte[] value = {0x00, (byte) 0xBE, 0x05};
        callback.onCharacteristicChanged(gatt, measurement, value);
        callback.onCharacteristicChanged(gatt, measurement, value);
        // A duplicate within the same second does not add a record, so exactly one weight must be
        // stored.
        List<BabyData> weights = BabyDataManager.listRecords(DataType.WEIGHT.getValue());
        assertEquals(1, weights.size());
        assertEquals(7350, weights.get(0).getXeight());
        assertEquals(RecordStatus.UNCLAIMED.getValue(), weights.get(0).getStatus());
        assertEquals(1, weights.get(0).getIsNew());
        // Advances the main looper by 1.1 s so that delayed desktop work has run before the logo's
        // drawable is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ImageView logo = desktop.findViewById(R.id.btn_title_logo);
        assertTrue(logo.getDrawable() instanceof StateListDrawable);

        // the logo opens the unclaimed list; claiming puts the weight on the gauge
        Harness.click(desktop, R.id.btn_title_logo);
        Harness.waitFor(() -> desktop.findViewById(R.id.btn_unclaimed) != null);
        // The list shows grams as kilograms with three decimals: 7350 becomes "7.350".
        assertEquals("7.350", ((TextView) desktop.findViewById(R.id.datalist_value)).getText().toString());
        desktop.findViewById(R.id.btn_unclaimed).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's button, so the database reflects the claim before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(BabyDataManager.hasUnclaimed());
        assertEquals(7350, BabyDataManager.getLatestWeight().getXeight());
        assertEquals(RecordStatus.NORMAL.getValue(), BabyDataManager.listRecords(DataType.WEIGHT.getValue()).get(0).getStatus());
        // Back leaves the unclaimed list and returns to the desktop gauge, which must show the
        // claimed weight.
        desktop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Harness.waitFor(() -> desktop.findViewById(R.id.weight_data_value) != null);
        assertEquals("7.350", ((TextView) desktop.findViewById(R.id.weight_data_value)).getText().toString());
    }
}
