/*
 * Drives Bluetooth Low Energy in two roles and reports every outcome to native code as an event
 * id, an address or code string and up to two byte arrays. In the peripheral role it advertises
 * and opens a GATT server with one service holding one read/write characteristic. Each central
 * pulls its own queued packets by reading that characteristic, and its writes are decoded and
 * forwarded. In the central role it scans for that service, connects, negotiates an MTU and then
 * polls the characteristic: each read completion either sends one queued packet or reads again,
 * and each write completion reads again, so one loop per connection carries traffic both ways.
 * Per-device state lives in two maps guarded by the instance monitor, which the synchronized
 * public methods and the Bluetooth callbacks share; init (via initAsPeripheral or initAsCentral)
 * must run before advertising or scanning, since both use the manager and adapter it fetches.
 */
package com.netease.onmyoji;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.util.Log;

import com.netease.neox.NativeInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class BlueToothMgr {
    public static final String TAG = "NeoxBluetooth";

    /**
     * Event ids passed as the first argument to the native hook: 1xx are events about centrals
     * seen in the peripheral role, 2xx are events about peripherals seen in the central role.
     */
    public static final int BLE_CENTRAL_CONNECTED = 100;
    public static final int BLE_CENTRAL_DISCONNECTED = 101;
    public static final int BLE_RECV_FROM_CENTRAL = 102;

    public static final int BLE_PERIPHERAL_SCANNED = 200;
    public static final int BLE_PERIPHERAL_CONNECTED = 201;
    public static final int BLE_PERIPHERAL_DISCONNECTED = 202;
    public static final int BLE_DISCORVED_SERVICE = 203;
    public static final int BLE_RECV_FROM_PERIPHERAL = 204;

    /**
     * All errors arrive as this single event; TriggerBLEError puts the specific BLEERROR code as
     * decimal text in the string slot and the detail number and message as byte arrays.
     */
    public static final int BLE_ERROR = 300;

    public static final int BLEERROR_POWER = 1;     // detail: 0/1 (disabled/enabled)
    /**
     * Codes from 10000 belong to the peripheral role and from 20000 to the central role; negative
     * details such as -1, -2 and -100 are produced by this class, not by the Bluetooth stack.
     */
    public static final int BLEERROR_PERIPHERAL_MODE_INIT = 10000;
    public static final int BLEERROR_ADD_SERVICE    = 10001;
    public static final int BLEERROR_ADVERTISE      = 10002;   // detail: errorcode
    public static final int BLEERROR_RECV_FROM_CENTRAL = 10003;

    public static final int BLEERROR_SEND_TO_CENTRAL = 10004;

    public static final int BLEERROR_CENTRAL_MODE_INIT = 20000;
    public static final int BLEERROR_SCAN              = 20001; // detail: errorcode
    public static final int BLEERROR_RECV_FROM_PERIPHERAL = 20002; // detail: errorcode
    public static final int BLEERROR_SEND_TO_PERIPHERAL = 20003;  // detail: errorcode

    /**
     * asWaiting covers the gap between startAdvertising and the advertise callback, so a second
     * start is refused until the outcome is known.
     */
    enum AdvertisingState {
        asNotAdvertising,
        asWaiting,
        asAdvertising
    }


    /**
     * Both roles agree on these values: the peripheral publishes the service and characteristic,
     * and the central filters scans and looks up the characteristic with them.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("02e29430-6af7-11e8-91dd-74d435e3b351");
    public static final UUID UUID_CHARREAD  = UUID.fromString("2cc83780-6af9-11e8-9bcc-74d435e3b351");
    public static final UUID UUID_DESCRIPTOR = UUID.fromString("77e70570-6af9-11e8-a857-74d435e3b351");


    /**
     * Request code for the enable-Bluetooth activity that init starts.
     */
    private static final int REQUEST_ENABLE_BT = Math.abs(-630080834);

    /**
     * Floor for MTU negotiation retries; it matches the literal 20 that CentralInfo and GattInfo
     * use until a negotiated MTU arrives.
     */
    private final static int MIN_MTU = 20;

    /**
     * The constructor sets this to the newest manager; callbacks lock it while synchronized
     * methods lock this, which is the same monitor as long as only one manager exists.
     */
    private static BlueToothMgr m_instance = null;       // lock shared by the callbacks

    private final Activity m_activity;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;

    ///////////////////////////////////////////////////////
    // as pheriperalMode

    private boolean                mNeedAdvertising = false;
    /**
     * Opened lazily on the first successful advertise start and kept until closePeripheralMode;
     * stopAdvertising only clears its services.
     */
    private BluetoothGattServer    mBluetoothGattServer;
    /**
     * Empty means the adapter keeps its current name; otherwise _startAdvertising renames the
     * adapter, because the advertisement carries the device name.
     */
    private String                 mLocalName = "";
    private AdvertisingState       mAdvertisingState = AdvertisingState.asNotAdvertising;

    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            // If stopAdvertising ran while the state was asWaiting, it returned false without
            // stopping, so the stop is finished here now that the state is asAdvertising.
            mAdvertisingState = AdvertisingState.asAdvertising;
            if (mNeedAdvertising == false) {
                stopAdvertising();
            } else {
                Log.d(TAG, "BLE advertisement added successfully");
                // The GATT server and service are set up only once advertising actually runs;
                // initServices returns early when the service is already registered.
                initServices(m_activity);
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            // Both fields are reset so the next startAdvertising passes the asNotAdvertising check
            // and tries again.
            mAdvertisingState = AdvertisingState.asNotAdvertising;
            mNeedAdvertising = false;
            TriggerBLEError(BLEERROR_ADVERTISE, errorCode, "onStartFailure");
            Log.e(TAG, "Failed to add BLE advertisement, reason: " + errorCode);
        }
    };


    /**
     * Per-central state in the peripheral role: readBuff queues packets the central pulls by
     * reading, centralMTU bounds their size, heartbeat counts the central's reads and writes for
     * getCentralHeartbeat, and isDisconneting refuses traffic after disconnectCentral.
     */
    class CentralInfo {
        SendBuff readBuff = new SendBuff();
        int centralMTU = 20;
        int heartbeat = 0;
        boolean isDisconneting = false;
    }
    /**
     * An entry exists from the CONNECTED callback until the DISCONNECTED one; every lookup by
     * address string walks this map linearly.
     */
    private Map<BluetoothDevice, CentralInfo> mCentralInfoMap = new HashMap<>();
    private BluetoothGattServerCallback mBluetoothGattServerCallback = new BluetoothGattServerCallback() {

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (m_instance) {
                    // A reconnect replaces any old entry, dropping its queued data and resetting
                    // its MTU to 20.
                    mCentralInfoMap.put(device, new CentralInfo());
                }
                TriggerBLEEvent(BLE_CENTRAL_CONNECTED, device.getAddress(),null);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                synchronized (m_instance) {
                    // Unknown devices raise no event; after disconnectCentral, which raises this
                    // event itself, the entry is still present, so it is raised here as well.
                    if (mCentralInfoMap.containsKey(device)) {
                        mCentralInfoMap.remove(device);
                        TriggerBLEEvent(BLE_CENTRAL_DISCONNECTED, device.getAddress(), null);
                    }
                }
            }

            super.onConnectionStateChange(device, status, newState);
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);
        }


        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            // Reads of any other characteristic get no response at all.
            if (characteristic.getUuid().equals(UUID_CHARREAD) == false) return;

            // A device not in the map gets an empty value with GATT_SUCCESS.
            byte[] sendBuff = new byte[0];
            int statusCode = BluetoothGatt.GATT_SUCCESS;

            synchronized (m_instance) {
                if (mCentralInfoMap.containsKey(device)) {
                    CentralInfo info = mCentralInfoMap.get(device);

                    if (info.isDisconneting == false) {
                        info.heartbeat ++;

                        // Each read pulls one packet, bounded by this central's MTU, from its
                        // queue; this read is the only path by which data queued by sendToCentral
                        // reaches the central.
                        BLEPacket packet  = info.readBuff.fetchPacket(info.centralMTU);
                        sendBuff = BLEPacket.encodeSendBuffData(packet);
                    } else {
                        // The central side of this class treats READ_NOT_PERMITTED as a signal to
                        // disconnect, see onCharacteristicRead.
                        statusCode = BluetoothGatt.GATT_READ_NOT_PERMITTED;
                    }
                }
            }
            characteristic.setValue(sendBuff);
            // The response is sent after leaving the lock; the same bytes are also stored on the
            // characteristic.
            mBluetoothGattServer.sendResponse(device, requestId, statusCode, offset, sendBuff);

            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
        }


        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            // The negotiated MTU is stored so later fetchPacket calls can fill larger packets;
            // devices not in the map are ignored.
            Log.d(TAG, "onMtuChanged: mtu = " + Integer.toString(mtu));
            synchronized (m_instance) {
                if (mCentralInfoMap.containsKey(device)) {
                    mCentralInfoMap.get(device).centralMTU = mtu;
                }
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, final byte[] value) {

            // A write from a device not in the map gets no response.
            synchronized (m_instance) {
                if (mCentralInfoMap.containsKey(device)) {
                    CentralInfo info = mCentralInfoMap.get(device);

                    if (info.isDisconneting) {
                        mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, value);
                        return;
                    }

                    ++info.heartbeat;       // write is heartbeat too

                    // Empty writes count only as heartbeat and are acknowledged without decoding.
                    if (value.length == 0) {
                        mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                        return;
                    }

                    int statusCode = BluetoothGatt.GATT_SUCCESS;
                    BLEPacket packet = BLEPacket.decode(value);
                    // Detail -100 marks a decode failure found here; the write is rejected, so the
                    // central sees WRITE_NOT_PERMITTED and disconnects, per onCharacteristicWrite.
                    if (packet == null) {
                        // decode error
                        TriggerBLEError(BLEERROR_RECV_FROM_CENTRAL, -100, "decodeError");
                        mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, value);
                        return;
                    }

                    // Datatype 1 is a command and 0 is user data; any other value is acknowledged
                    // and ignored. Answering command 1 with WRITE_NOT_PERMITTED makes the central
                    // side disconnect.
                    switch (packet.datatype) {
                        case 1:     // command
                            if (packet.command == 1) {
                                statusCode = BluetoothGatt.GATT_WRITE_NOT_PERMITTED;        // Response quit ack
                            }
                            break;

                        case 0:     // data
                            // Only the payload goes to native code; the address string identifies
                            // which central sent it.
                            TriggerBLEEvent(BLE_RECV_FROM_CENTRAL, device.getAddress(), packet.data);
                            break;
                    }

                    // preparedWrite and responseNeeded are not consulted; every decoded write from
                    // a known device gets a response echoing its bytes.
                    mBluetoothGattServer.sendResponse(device, requestId, statusCode, offset, value);
                }
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Descriptor writes are acknowledged with the same bytes and nothing is stored.
            mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }


        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            // Descriptor reads are answered with success and no value.
            mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
        }

    };


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // as CentralMode
    private List<BluetoothDevice> mScanedDevices = new ArrayList<BluetoothDevice>();
    /**
     * Per-connection state in the central role: writeBuff queues outgoing packets, gattMTU bounds
     * their size, and pendingWriteCount is bytes handed to writeCharacteristic minus bytes
     * confirmed in onCharacteristicWrite.
     */
    class GattInfo {
        int gattMTU = 20;
        SendBuff writeBuff = new SendBuff();
        int pendingWriteCount = 0;
    }
    /**
     * connectPeripheral adds the entry before the link completes, so connections still in progress
     * are included; entries are removed on disconnect or when the service is missing.
     */
    private Map<BluetoothGatt, GattInfo> mGattInfoMap = new HashMap<>();        // all connected devices
    /**
     * One flag for all connections: while it is true, rawWriteTo refuses to start a write on any
     * gatt. onCharacteristicWrite and every disconnect clear it.
     */
    private boolean m_isWriting = false;

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery starts the chain of discovery, then MTU request, then the
                // read/write loop.
                gatt.discoverServices();
                TriggerBLEEvent(BLE_PERIPHERAL_CONNECTED, gatt.getDevice().getAddress(), null);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (m_instance) {
                    // Removing the device from mScanedDevices lets it be reported by the next
                    // scan, since onDeviceScanned skips addresses already listed.
                    mGattInfoMap.remove(gatt);
                    mScanedDevices.remove(gatt.getDevice());            // for reuse disconnected peripheral
                    gatt.close();
                    // Cleared because a write pending on this link will never complete; left set,
                    // it would block rawWriteTo for every other connection.
                    m_isWriting = false;
                }
                TriggerBLEEvent(BLE_PERIPHERAL_DISCONNECTED, gatt.getDevice().getAddress(), null);
            }

            Log.d(TAG, "onConnectionStateChange: gattinfosize:" + mGattInfoMap.size());
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            BluetoothGattService gattService = gatt.getService(UUID_SERVICE);
            BluetoothGattCharacteristic charread = null;
            if (gattService != null) {
                charread = gattService.getCharacteristic(UUID_CHARREAD);
            }

            if (charread != null) {
                // request Mtu
                final int maxMTU = 500;
                int expectedMTU = maxMTU;
                // Tries 500, then 450, 400 and so on while requestMtu returns false. Example: if
                // 500 down to 70 all fail, the next value is 20, which starts a read at the
                // default MTU and ends the loop without requesting 20. When a request is accepted,
                // reading starts later in onMtuChanged.
                while (gatt.requestMtu(expectedMTU) == false) {
                    expectedMTU -= 50;
                    expectedMTU = Math.max(expectedMTU, MIN_MTU);
                    if (expectedMTU == MIN_MTU) {
                        gatt.readCharacteristic(charread);
                        break;
                    }
                }

                // The discovered event fires whether or not an MTU request was accepted.
                TriggerBLEEvent(BLE_DISCORVED_SERVICE, gatt.getDevice().getAddress(), null);
                return;

            } else {
                // A peripheral without the expected service or characteristic is dropped with no
                // event raised here and becomes scannable again.
                synchronized (m_instance) {
                    mGattInfoMap.remove(gatt);
                    mScanedDevices.remove(gatt.getDevice());            // for reuse disconnected peripheral
                }
                gatt.close();
            }
            Log.d(TAG, "onServicesDiscovered: gattinfosize:" + mGattInfoMap.size());
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Only READ_NOT_PERMITTED, which the peripheral side returns while disconnecting, ends
            // the connection; other failures fall through and polling continues.
            if (status != BluetoothGatt.GATT_SUCCESS) {

                TriggerBLEError(BLEERROR_RECV_FROM_PERIPHERAL, status, "onCharacteristicRead failed!");
                if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED) {
                    disconnectPeripheral(gatt.getDevice().getAddress());
                    return;
                }

            } else {
                byte p[] = characteristic.getValue();
                // An empty value carries nothing and just continues the loop.
                if (p != null && p.length > 0) {
                    BLEPacket packet = BLEPacket.decode(p);
                    if (packet == null) {
                        // decode error
                        TriggerBLEError(BLEERROR_RECV_FROM_PERIPHERAL, -1, "onCharacteristicRead decode eror");
                        disconnectPeripheral(gatt.getDevice().getAddress());
                        return;
                    }

                    // Same layout as the peripheral side: datatype 1 is a command, 0 is user data.
                    switch (packet.datatype) {
                        case 1:     // command
                            if (packet.command == 1) {
                                // quit
                                disconnectPeripheral(gatt.getDevice().getAddress());
                                return;
                            }
                            break;

                        case 0:     // data
                            TriggerBLEEvent(BLE_RECV_FROM_PERIPHERAL, gatt.getDevice().getAddress(), packet.data);
                            break;
                    }
                }
            }


            synchronized (m_instance) {
                GattInfo info = mGattInfoMap.get(gatt);
                // Each read completion either starts one write of the next queued packet or issues
                // the next read. It reads when there is no entry, the queue is empty, or
                // rawWriteTo declines because another write is in flight, nothing was encoded or
                // the write was refused. So reads and writes alternate and the link is polled
                // continuously.
                if (info == null || info.writeBuff.packetCount() == 0 || rawWriteTo(gatt, characteristic) == null) {
                    // no data to write, just request peripheral's data
                    if (gatt.readCharacteristic(characteristic) == false) {
                        // read error
                        TriggerBLEError(BLEERROR_RECV_FROM_PERIPHERAL, -1, "gatt.readCharacteristic failed!");
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Failures other than WRITE_NOT_PERMITTED are reported and the loop still goes on.
            if (status != BluetoothGatt.GATT_SUCCESS) {

                TriggerBLEError(BLEERROR_SEND_TO_PERIPHERAL, status, "onCharacteristicWrite failed!");
                // The peripheral answers WRITE_NOT_PERMITTED while disconnecting or to a quit
                // command, so this ends the connection.
                if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                    disconnectPeripheral(gatt.getDevice().getAddress());
                    return;
                }
            }

            // continue reading
            synchronized (m_instance) {
                // Cleared even after a failed write so the loop can resume.
                m_isWriting = false;

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    GattInfo info = mGattInfoMap.get(gatt);
                    if (info != null) {
                        byte p[] = characteristic.getValue();
                        if (p != null) {
                            // bytes sent success
                            info.pendingWriteCount -= p.length;
                            // A negative count means more bytes were confirmed than rawWriteTo
                            // recorded; it is reported with detail -2 and left as is.
                            if (info.pendingWriteCount < 0) {
                                TriggerBLEError(BLEERROR_SEND_TO_PERIPHERAL, -2, "onCharacteristicWrite pendingWriteCount error");
                            }
                        }
                    }
                }

                // next read, falling back to a write
                if (gatt.readCharacteristic(characteristic) == false) {
                    // When no read can be queued, one write attempt is made and the read failure
                    // is still reported with detail -1.
                    rawWriteTo(gatt, characteristic);
                    TriggerBLEError(BLEERROR_SEND_TO_PERIPHERAL, -1, "gatt.readCharacteristic failed!");
                }
            }

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            Log.d(TAG, "onMtuChanged: " + mtu);

            // on failure retry with a smaller MTU
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // On failure the request is retried 100 lower: a failed 500 retries 400, while a
                // failed 110 gives 20, which falls through and stores the reported mtu.
                int expectedMTU = Math.max(mtu - 100, MIN_MTU);
                if (expectedMTU != MIN_MTU) {
                    gatt.requestMtu(expectedMTU);
                    return;
                }
            }

            synchronized (m_instance) {
                // rawWriteTo sizes every later packet for this connection with this value.
                mGattInfoMap.get(gatt).gattMTU = mtu;
            }

            // start reading from the peripheral
            BluetoothGattService gattService = gatt.getService(UUID_SERVICE);
            BluetoothGattCharacteristic charread = null;
            if (gattService != null) {
                charread = gattService.getCharacteristic(UUID_CHARREAD);
                if (charread != null) {
                    // This first read starts the poll loop; from then on each completion triggers
                    // the next read or write.
                    gatt.readCharacteristic(charread);
                }
            }
        }

    };


    /**
     * Single and batch results both go through onDeviceScanned, which drops duplicates and unnamed
     * devices.
     */
    private ScanCallback mScanCb = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice btdev = result.getDevice();
            onDeviceScanned(btdev, result.getRssi());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            for (ScanResult result : results) {
                BluetoothDevice btdev = result.getDevice();
                onDeviceScanned(btdev, result.getRssi());
            }

            Log.d(TAG, "onBatchScanResults: " + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            TriggerBLEError(BLEERROR_SCAN, errorCode, "onScanFailed");
        }
    };


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // common
    public BlueToothMgr(Activity activity) {
        m_activity = activity;
        // Callbacks synchronize on m_instance, so it has to be set before any scan, advertise or
        // connect can register them.
        m_instance = this;
    }

    /**
     * Returns false and asks the user to turn Bluetooth on when there is no adapter or it is off.
     * Either way native code gets BLEERROR_POWER with detail 0 (off) or 1 (on), so the power state
     * also arrives as an error event.
     */
    public synchronized boolean init() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) m_activity.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        // The manager is cached but the adapter is fetched again on every call.
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            m_activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            TriggerBLEError(BLEERROR_POWER, 0, "");
            return false;
        } else {
            TriggerBLEError(BLEERROR_POWER, 1, "");
            return true;
        }

    }


    /**
     * Every event, errors included, reaches native code through this one call with four slots:
     * event id, address or code text, and two optional byte arrays.
     */
    private void TriggerBLEEvent(int eid, String data1, byte[] data2, byte[] data3) {
        NativeInterface.NativeOnBLEEvent(eid, data1, data2, data3);
    }

    private void TriggerBLEEvent(int eid, String data1, byte[] data2) {
        NativeInterface.NativeOnBLEEvent(eid, data1, data2, null);
    }

    private void TriggerBLEError(int eid, int errId, String msg ) {
        Log.e(TAG, String.format("BLEError: %d,%d %s", eid, errId, msg));
        // Example: error 20001 with detail 5 sends the string "20001", the bytes of "5" and the
        // message bytes, both encoded with the platform default charset.
        TriggerBLEEvent(BLE_ERROR, Integer.toString(eid), Integer.toString(errId).getBytes(), msg.getBytes());
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // as pheripheral Mode

    public synchronized boolean initAsPeripheral() {
        // Both roles share the same setup; which later calls are made decides the role.
        return init();
    }


    private synchronized boolean _startAdvertising() {

        // Set before the state check so a start requested while asWaiting still counts:
        // onStartSuccess sees the flag and keeps advertising.
        mNeedAdvertising = true;
        if (mAdvertisingState == AdvertisingState.asNotAdvertising) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mLocalName.length() > 0) {
                mBluetoothAdapter.setName(mLocalName);
            }

            // Connectable so centrals can open GATT; the main packet holds the name and TX power,
            // and the service UUID goes in the scan response.
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setConnectable(true).build();
            AdvertiseData advertiseData = new AdvertiseData.Builder().setIncludeDeviceName(true).setIncludeTxPowerLevel(true).build();
            AdvertiseData advertiseScanResponse = new AdvertiseData.Builder()
                    .addServiceUuid(new ParcelUuid(UUID_SERVICE))
                    .setIncludeTxPowerLevel(true)
                    .build();

            BluetoothLeAdvertiser mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            // With no advertiser available, false is returned while the state stays
            // asNotAdvertising, so a later call can retry.
            if (mBluetoothLeAdvertiser == null) {
                return false;
            }

            mBluetoothLeAdvertiser.startAdvertising(settings, advertiseData, advertiseScanResponse, mAdvertiseCallback);
            // Only onStartSuccess or onStartFailure move the state on from asWaiting.
            mAdvertisingState = AdvertisingState.asWaiting;
            return true;
        } else {
            // Already advertising or waiting: false, although mNeedAdvertising has been set to
            // true.
            return false;
        }
    }


    public synchronized boolean startAdvertising(String localName) {
        mLocalName = localName;
        return _startAdvertising();
    }

    public synchronized boolean stopAdvertising() {
        mNeedAdvertising = false;

        // While asWaiting nothing is stopped here and false is returned; onStartSuccess then stops
        // advertising because mNeedAdvertising is now false.
        if (mAdvertisingState == AdvertisingState.asAdvertising) {
            BluetoothLeAdvertiser mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            if (mBluetoothLeAdvertiser != null) {
                mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
            }
            mAdvertisingState = AdvertisingState.asNotAdvertising;

            // clear old service
            if (mBluetoothGattServer != null) {
                // Services are cleared so the next onStartSuccess adds them again through
                // initServices; the server stays open.
                mBluetoothGattServer.clearServices();
            }
            return true;
        }
        return false;
    }

    public synchronized boolean isAdvertising() {
        // Reports the requested state, not the actual one, so it is already true while the start
        // is still asWaiting.
        return mNeedAdvertising;
    }

    private synchronized void initServices(Context context) {
        if (mBluetoothGattServer == null ) {
            mBluetoothGattServer = mBluetoothManager.openGattServer(context, mBluetoothGattServerCallback);
        }
        // openGattServer can return null, in which case no service is published.
        if (mBluetoothGattServer == null) return;

        BluetoothGattService service = mBluetoothGattServer.getService(UUID_SERVICE);

        // An existing service is kept, so a repeated start never adds a duplicate.
        if (service != null) return;

        service = new BluetoothGattService(UUID_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // read, write, notify
        BluetoothGattCharacteristic readChar = new BluetoothGattCharacteristic(UUID_CHARREAD,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                            BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // One characteristic carries traffic both ways: centrals read it to pull queued packets
        // and write it to push theirs.
        service.addCharacteristic(readChar);

        // Registration finishes asynchronously in onServiceAdded, which only calls super.
        mBluetoothGattServer.addService(service);
    }

    /**
     * Linear search by address string; the first match wins and null means no such central is
     * connected.
     */
    private synchronized  BluetoothDevice findCentralDevice(String device) {
        BluetoothDevice btdevice = null;

        for (Map.Entry<BluetoothDevice, CentralInfo> it : mCentralInfoMap.entrySet()) {
            btdevice = it.getKey();
            if (btdevice.getAddress().equals(device)) {
                return btdevice;
            }
        }

        return null;
    }

    /**
     * Same search, returning the state rather than the device; getCentralHeartbeat uses it.
     */
    private synchronized  CentralInfo findCentralInfo(String device) {
        for (Map.Entry<BluetoothDevice, CentralInfo> it : mCentralInfoMap.entrySet()) {
            BluetoothDevice btdev = it.getKey();
            if (btdev.getAddress().equals(device)) {
                return it.getValue();
            }
        }

        return null;
    }


    /**
     * Data is only queued; it leaves when the central next reads the characteristic. Devices not
     * in the map return false.
     */
    public synchronized boolean sendToCentral(BluetoothDevice btdev, byte[] data) {
        if (mCentralInfoMap.containsKey(btdev)) {
            mCentralInfoMap.get(btdev).readBuff.appendDataPacket(data);
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean sendToCentral(String device, byte[] data) {
        BluetoothDevice btdevice = findCentralDevice(device);
        if (btdevice != null) {
            return sendToCentral(btdevice, data);
        } else return false;
    }

    public synchronized boolean disconnectCentral(String device) {
        BluetoothDevice btdevice = findCentralDevice(device);
        if (btdevice != null) {
            if (mBluetoothGattServer == null) return false;
            // Marked as disconnecting so a read or write arriving before the link drops is
            // refused, which tells the central to disconnect too; the entry stays until the
            // DISCONNECTED callback removes it.
            mBluetoothGattServer.cancelConnection(btdevice);
            mCentralInfoMap.get(btdevice).isDisconneting = true;

            TriggerBLEEvent(BLE_CENTRAL_DISCONNECTED, btdevice.getAddress(), null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 both for an unknown device and for a central that has not yet read or written.
     */
    public synchronized int getCentralHeartbeat(String device) {
        CentralInfo info = findCentralInfo(device);
        if (info != null) {
            return info.heartbeat;
        }
        return 0;
    }

    /**
     * Closing the server leaves advertising and mCentralInfoMap as they are; the next successful
     * advertise start opens a new server through initServices.
     */
    public synchronized boolean closePeripheralMode() {
        if (mBluetoothGattServer != null) {
            mBluetoothGattServer.close();
            mBluetoothGattServer = null;
        }
        return true;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Central mode

    public synchronized boolean initAsCentral() {
        return init();
    }


    /**
     * Sends at most one packet and returns its bytes, or null when nothing was written: a write in
     * flight anywhere, no entry for this gatt, an empty encoding, or writeCharacteristic refused
     * (reported with detail -1). On success m_isWriting blocks further writes until
     * onCharacteristicWrite or a disconnect clears it.
     */
    private synchronized byte [] rawWriteTo(BluetoothGatt  gatt, BluetoothGattCharacteristic write) {
        if (m_isWriting) {
            return null;
        }

        GattInfo info = mGattInfoMap.get(gatt);
        if (info == null) return null;      // device disconnect

        // try write
        BLEPacket packet = info.writeBuff.fetchPacket(info.gattMTU);
        byte sendBytes[] = BLEPacket.encodeSendBuffData(packet);
        // An empty encoding counts as nothing to send, so no write is made and the byte count is
        // unchanged.
        if (sendBytes.length == 0) {
            // no data to write
            return null;
        }

        write.setValue(sendBytes);
        if (gatt.writeCharacteristic(write)) {
            m_isWriting = true;
            // Counted here and subtracted again when onCharacteristicWrite confirms the same
            // characteristic value.
            info.pendingWriteCount += sendBytes.length;
            return sendBytes;
        } else {
            TriggerBLEError(BLEERROR_SEND_TO_PERIPHERAL, -1, "gatt.writeCharacteristic failed!");
            return null;
        }
    }


    private synchronized void onDeviceScanned(BluetoothDevice btdev, int rssi) {
        // Known addresses return early, so repeated advertisements yield a single
        // BLE_PERIPHERAL_SCANNED event per listed device.
        if (findScannedDevice(btdev.getAddress()) != null) {
            return;
        }

        String ds = btdev.getName();
        // Devices that report no name are ignored, so they can never be connected, because
        // connectPeripheral only accepts listed devices.
        if (ds == null) return;

        ds = Integer.toString(rssi);
        if (ds == null) return;

        mScanedDevices.add(btdev);
        // Sends the address, the name bytes and the RSSI as decimal text bytes.
        TriggerBLEEvent(BLE_PERIPHERAL_SCANNED, btdev.getAddress(), btdev.getName().getBytes(), Integer.toString(rssi).getBytes());
    }

    /**
     * Searches mGattInfoMap by address, so it also finds a connection still in progress.
     */
    private synchronized BluetoothGatt findConnectedDevice(String device) {
        for (Map.Entry<BluetoothGatt, GattInfo> it :  mGattInfoMap.entrySet()) {
            if (it.getKey().getDevice().getAddress().equals(device)) {
                return it.getKey();
            }
        }

        return null;
    }

    private synchronized BluetoothDevice findScannedDevice(String device) {
        for (BluetoothDevice it : mScanedDevices) {
            if (it.getAddress().equals(device)) {
                return it;
            }
        }

        return null;
    }


    public synchronized boolean startScanPeripheral() {

        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            return false;
        }
        // Only advertisements carrying the shared service UUID are reported.
        ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID_SERVICE)).build();
        List<ScanFilter> filters = new ArrayList<>();
        filters.add(scanFilter);

        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        // Results build up in mScanedDevices until stopScanPeripheral resets the list.
        bluetoothLeScanner.startScan(filters, scanSettings, mScanCb);
        return true;
    }

    public synchronized boolean stopScanPeripheral() {
        // The list is rebuilt with only the connected devices, so they are not reported again by a
        // later scan while disconnected ones can reappear.
        mScanedDevices.clear();
        // keep connected devices
        for (Map.Entry<BluetoothGatt, GattInfo> it : mGattInfoMap.entrySet()) {
            BluetoothDevice btdev = it.getKey().getDevice();
            mScanedDevices.add(btdev);
        }

        // The list has already been reset even when no scanner is available and false is returned.
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            return false;
        }
        bluetoothLeScanner.stopScan(mScanCb);
        return true;
    }


    public synchronized boolean connectPeripheral(String device) {
        // Already connected or connecting: returns true without a second connectGatt.
        if (findConnectedDevice(device) != null) {
            return true;
        }

        // Only addresses seen by a scan, or kept as connected by stopScanPeripheral, can be
        // connected.
        BluetoothDevice btdev = findScannedDevice(device);
        if (btdev != null) {
            // autoConnect false requests a direct connection; progress arrives in mGattCallback.
            BluetoothGatt bluetoothGatt = btdev.connectGatt(m_activity, false, mGattCallback);

            // queue an initial command packet
            GattInfo info = new GattInfo();
            // Command 0 is queued in writeBuff before any sendToPeripheral data can be added for
            // this link.
            info.writeBuff.appendCmdPacket((byte) 0);
            // The entry exists before the link completes, which onMtuChanged and the read loop
            // rely on.
            mGattInfoMap.put(bluetoothGatt, info);

            return true;
        } else {
            return false;
        }
    }


    public synchronized boolean disconnectPeripheral(String device) {
        BluetoothGatt gatt = findConnectedDevice(device);
        if (gatt != null) {
           // Only requests the disconnect; onConnectionStateChange removes the entry, clears
           // m_isWriting and closes the gatt.
           gatt.disconnect();
           return true;
        } else {
            return false;
        }
    }

    public synchronized boolean sendToPeripheral(String device , byte[] data) {
        BluetoothGatt gatt = findConnectedDevice(device);
        if (gatt == null) return false;

        // Returns false until service discovery has found the service and characteristic.
        BluetoothGattService gattService = gatt.getService(UUID_SERVICE);
        if (gattService == null) return false;

        BluetoothGattCharacteristic write = gattService.getCharacteristic(UUID_CHARREAD);
        if (write == null) return false;

        GattInfo info = mGattInfoMap.get(gatt);

        // Queued only; it is written when a read completion finds no write in flight, one
        // MTU-sized packet per round.
        info.writeBuff.appendDataPacket(data);
        return true;
    }


}
