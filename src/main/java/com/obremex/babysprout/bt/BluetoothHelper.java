/*
 * Scans for a scale that advertises the weight service, connects to the first match, subscribes to
 * its measurement characteristic and turns each reported value into a stored weight record.
 * Control passes from callback to callback: a scan result stops the scan and opens GATT, a
 * connection starts service discovery, discovery enables indications, and each changed
 * characteristic goes to onMeasurement. scanner and gatt are the only shared state. stop releases
 * both, and start must be called again to scan anew.
 */
package com.obremex.babysprout.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import com.obremex.babysprout.db.BabyData;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataType;
import com.obremex.babysprout.db.RecordStatus;

import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

/**
 * Reads a Bluetooth LE scale on the standard Weight Scale service. Each measurement becomes an
 * unclaimed weight record of the current baby.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class BluetoothHelper {
	// Used both as the scan filter and to look up the measurement characteristic after discovery.
	static final UUID WEIGHT_SCALE_SERVICE = UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb");
	static final UUID WEIGHT_MEASUREMENT = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");
	// The descriptor that receives ENABLE_INDICATION_VALUE to subscribe.
	static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final String TAG = "BluetoothHelper";

	private final Context context;
	private final BluetoothAdapter adapter;
	// Non-null only while a scan is running. stopScan and a failed start both reset it.
	private BluetoothLeScanner scanner;
	// Only one connection is kept. Any further scan result is ignored while this is set.
	private BluetoothGatt gatt;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Stopping on the first result and then checking gatt keeps it to one connection, even
			// if another result was already on its way.
			stopScan();
			if (gatt == null) {
				// autoConnect false asks for a direct connection to this device.
				gatt = result.getDevice().connectGatt(context, false, gattCallback);
			}
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery starts only on connect. A disconnect leaves gatt set, so no new
				// connection is made until stop clears it.
				g.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(WEIGHT_SCALE_SERVICE);
			BluetoothGattCharacteristic measurement = service == null ? null : service.getCharacteristic(WEIGHT_MEASUREMENT);
			// A device without the service or characteristic stays connected, but nothing is
			// subscribed and no records arrive.
			if (measurement == null) {
				return;
			}
			// Local delivery is turned on first. The descriptor write then asks the scale itself
			// to send indications.
			g.setCharacteristicNotification(measurement, true);
			BluetoothGattDescriptor config = measurement.getDescriptor(CLIENT_CONFIG);
			if (config != null) {
				config.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				g.writeDescriptor(config);
			}
		}

		// The older callback reads the value from the characteristic, while the newer overload
		// receives it as a parameter. Both lead to the same handler.
		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			onMeasurement(characteristic.getUuid(), characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
			onMeasurement(characteristic.getUuid(), value);
		}
	};

	public BluetoothHelper(Context context, BluetoothAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	/** 扫描提供称重服务的秤 */
	public void start() {
		// A scanner is requested only while the adapter is on. Otherwise start does nothing.
		scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
		if (scanner == null) {
			return;
		}
		ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(WEIGHT_SCALE_SERVICE)).build();
		ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		try {
			scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
		} catch (SecurityException e) {
			Log.w(TAG, "No permission to scan: " + e);
			scanner = null;
		}
	}

	// After the first call both fields are null, so calling stop again does nothing.
	public void stop() {
		stopScan();
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	private void stopScan() {
		if (scanner != null) {
			scanner.stopScan(scanCallback);
			scanner = null;
		}
	}

	/**
	 * Weight Measurement: a flags byte, then the weight as uint16 little-endian, in steps of 5 g
	 * (bit 0 of the flags clear) or of 0.01 lb (bit 0 set).
	 */
	void onMeasurement(UUID uuid, byte[] value) {
		// Values shorter than three bytes lack the weight field. Without a current baby there is
		// no owner for the record, so those readings are dropped too.
		if (!WEIGHT_MEASUREMENT.equals(uuid) || value == null || value.length < 3
				|| BabyDataManager.getCurrentBaby() == null) {
			return;
		}
		// Bytes 0x34 then 0x12 give raw 0x1234, which is 4660.
		int raw = (value[1] & 0xff) | ((value[2] & 0xff) << 8);
		// With bit 0 clear, 4660 becomes 23300 g. With it set, a raw 1000 (10.00 lb) gives 1000 *
		// 4.5359237, which rounds to 4536 g.
		int grams = (value[0] & 0x01) == 0 ? raw * 5 : Math.round(raw * 4.5359237f);

		BabyData record = new BabyData();
		record.setType(DataType.WEIGHT.getValue());
		record.setXeight(grams);
		// Whole minutes, as for every other record: NewDataFragment finds a record to modify by minute.
		record.setRecordTime((int) (Calendar.getInstance().getTimeInMillis() / 1000 / 60 * 60));
		// UNCLAIMED keeps the reading out of the record list, which shows only NORMAL records,
		// until it is claimed.
		record.setStatus(RecordStatus.UNCLAIMED.getValue());
		record.setIsNew(1);
		// Set only while saveRecord runs.
		record.fromScale = true;
		BabyDataManager.saveRecord(record);
		// The cache keeps this instance; its clones must not pass as scale readings when claimed or deleted.
		record.fromScale = false;
	}
}
