/*
 * Stand-in for the ESP32 keyboard/mouse device (not the firmware): it plays the device's side of
 * the protocol through Robolectric's Bluetooth shadows. It advertises its name and the service UUID,
 * accepts the GATT connection (TX, RX with CCC descriptor, OTA), checks the activation code it was
 * made with, binds to the first phone that activates, answers the lines written in MainActivity's
 * protocol comment (next to the UUIDs) and keeps what it would send to the PC: typed text, key
 * combinations and mouse actions. Rename and a finished OTA restart it under its (new) name.
 * Callbacks reach the app later on the main looper, as they would from the Bluetooth stack.
 */
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

public class Esp32Device {
    public static final String ADDRESS = "24:0A:C4:12:34:56";
    private static final String FIRMWARE = "1.0";

    public final BluetoothDevice device;
    public final String activationCode;
    public String name;
    public String boundSecret;
    public int keyDelayMs = 50;
    /** Largest MTU the device accepts; before the phone asks for more it is the default 23. */
    public int maxMtu = 64;
    public int otaPartitionSize = 1 << 20;
    /** A hung device still takes writes but neither acknowledges them nor answers. */
    public boolean hung;
    /** Old firmware has no OTA characteristic. */
    public boolean otaSupported = true;
    /** What the PC got: typed text (bytes as they came), key combinations, mouse actions. */
    public final ByteArrayOutputStream typed = new ByteArrayOutputStream();
    public final List<String> keys = new ArrayList<>();
    public final List<String> mouse = new ArrayList<>();
    public byte[] firmware;
    public int restarts;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private BluetoothGattCharacteristic ota;
    private BluetoothGattCharacteristic rx;
    private boolean notifying;
    private boolean authed;
    private int mtu = 23;
    private boolean advertising;
    private ByteArrayOutputStream otaData;
    private int otaSize;
    private String otaCrc;

    private Esp32Device(String name, String activationCode, String address) {
        this.name = name;
        this.activationCode = activationCode;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        scanner = adapter.getBluetoothLeScanner();
        device = ShadowBluetoothDevice.newInstance(address);
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(name);
        sd.setGattConnectionInterceptor(this::accept);
    }

    /** Powers the device on: it advertises until a phone connects. */
    public static Esp32Device start(String name, String activationCode) {
        return start(name, activationCode, ADDRESS);
    }

    public static Esp32Device start(String name, String activationCode, String address) {
        Esp32Device d = new Esp32Device(name, activationCode, address);
        d.advertise();
        return d;
    }

    public String typedText() {
        return new String(typed.toByteArray(), StandardCharsets.UTF_8);
    }

    public boolean isLinked() {
        return gatt != null;
    }

    /** The radio link breaks (out of range); the device keeps advertising. */
    public void dropLink() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void advertise() {
        advertising = true;
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer adv = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        adv.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        UUID u = MainActivity.getServiceUuid();
        adv.putLong(u.getLeastSignificantBits()).putLong(u.getMostSignificantBits());
        adv.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        ScanRecord record = ScanRecord.parseFromBytes(adv.array());
        ScanResult result = new ScanResult(device, record, -55, System.nanoTime());
        ShadowBluetoothLeScanner ss = shadowOf(scanner);
        ss.addScanResult(result);
        for (ScanCallback cb : ss.getScanCallbacks()) {
            main.post(() -> cb.onScanResult(1, result));
        }
    }

    private void stopAdvertising() {
        advertising = false;
        Set<?> results = ReflectionHelpers.getField(shadowOf(scanner), "scanResults");
        results.clear();
    }

    /** Restart: the link drops, and after the boot the device advertises under its current name. */
    private void restart() {
        restarts++;
        main.postDelayed(() -> {
            dropLink();
            stopAdvertising();
            main.postDelayed(() -> {
                shadowOf(device).setName(name);
                advertise();
            }, 800);
        }, 100);
    }

    /** A phone calls connectGatt: serve it if the device is up, answering through the app's callback. */
    private void accept(BluetoothGatt g) {
        if (!advertising) return;
        ShadowBluetoothGatt sg = shadowOf(g);
        app = sg.getGattCallback();
        gatt = g;
        authed = false;
        notifying = false;
        mtu = 23;
        BluetoothGattService service = new BluetoothGattService(MainActivity.getServiceUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(MainActivity.getCharTxUuid(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        ota = new BluetoothGattCharacteristic(MainActivity.getCharOtaUuid(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        rx = new BluetoothGattCharacteristic(MainActivity.getCharRxUuid(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        rx.addDescriptor(new BluetoothGattDescriptor(MainActivity.getCccDescriptorUuid(), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        if (otaSupported) service.addCharacteristic(ota);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(rx);
        sg.setGattCallback(new Radio());
        main.post(() -> sg.notifyConnection(device.getAddress()));
    }

    /** Sits between the GATT shadow and the app: sees what the phone does, hands each callback on later. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            BluetoothGattCallback to = app;
            if (state == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                gatt = null;
                otaData = null;
            }
            main.post(() -> to.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int requested, int status) {
            mtu = Math.min(requested, maxMtu);
            main.post(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] data = c.getValue().clone();
            if (!hung) main.post(() -> app.onCharacteristicWrite(g, c, status));
            if (c == ota) otaChunk(data);
            else received(data);
        }
    }

    /**
     * Sends one reply line as notifications of at most MTU-3 bytes each, in one burst. As the
     * Bluetooth stack does, each notification's value is set on the one RX characteristic just
     * before its callback.
     */
    private void reply(String line) {
        if (hung || !notifying || gatt == null) return;
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        BluetoothGatt g = gatt;
        BluetoothGattCallback to = app;
        BluetoothGattCharacteristic c = rx;
        int size = mtu - 3;
        main.post(() -> {
            for (int i = 0; i < bytes.length; i += size) {
                c.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + size)));
                to.onCharacteristicChanged(g, c);
            }
        });
    }

    private void received(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        boolean line = s.endsWith("\n") && s.indexOf('\n') == s.length() - 1;
        String cmd = line ? s.substring(0, s.length() - 1) : "";
        if (line && (cmd.startsWith("AUTH:") || cmd.startsWith("BIND:"))) {
            auth(cmd);
        } else if (!authed) {
            return; // nothing works before activation
        } else if (line && cmd.startsWith("UNBIND:")) {
            if (boundSecret != null && boundSecret.equals(cmd.substring(7))) {
                boundSecret = null;
                authed = false;
                reply("UNBIND_OK");
            } else {
                reply("UNBIND_FAIL");
            }
        } else if (line && cmd.startsWith("^")) {
            keys.add(cmd);
        } else if (line && cmd.startsWith("=")) {
            mouse.add(cmd);
        } else if (line && cmd.startsWith("?")) {
            query(cmd);
        } else {
            typed.write(data, 0, data.length);
        }
    }

    /** BIND:<code>:<secret> binds a new phone, AUTH:<code>:<secret> is a phone that bound before. */
    private void auth(String cmd) {
        String[] p = cmd.split(":", 3);
        String secret = p.length > 2 ? p[2] : "";
        if (p.length < 3 || !activationCode.equals(p[1])) {
            reply("AUTH_FAIL");
        } else if (boundSecret == null && cmd.startsWith("AUTH:")) {
            reply("AUTH_REAUTH_REQUIRED");
        } else if (boundSecret != null && !boundSecret.equals(secret)) {
            reply("AUTH_BOUND");
        } else {
            boundSecret = secret;
            authed = true;
            reply("AUTH_OK");
        }
    }

    private void query(String cmd) {
        if (cmd.equals("?INFO")) {
            reply("?INFO:FW" + FIRMWARE + " DELAY=" + keyDelayMs + "ms");
        } else if (cmd.equals("?PING")) {
            reply("?PONG");
        } else if (cmd.equals("?CLR")) {
            reply("?CLR_OK");
        } else if (cmd.startsWith("?DELAY=")) {
            int ms = parse(cmd.substring(7));
            if (ms < 5 || ms > 500) {
                reply("?ERR:DELAY_RANGE");
            } else {
                keyDelayMs = ms;
                reply("?DELAY_OK=" + ms);
            }
        } else if (cmd.startsWith("?NAME=")) {
            String n = cmd.substring(6);
            if (!n.matches("[A-Za-z0-9_-]{1,20}")) {
                reply("?ERR:NAME_INVALID");
            } else if (n.equals(name)) {
                reply("?ERR:NAME_SAME");
            } else {
                name = n;
                reply("?NAME_OK=" + n);
                restart();
            }
        } else if (cmd.startsWith("?OTA_BEGIN=")) {
            String[] p = cmd.substring(11).split(",");
            otaSize = parse(p[0]);
            if (otaSize <= 0 || otaSize > otaPartitionSize) {
                reply("?ERR:OTA_SIZE");
                return;
            }
            otaCrc = p.length > 1 ? p[1] : null;
            otaData = new ByteArrayOutputStream();
            reply("?OTA_BEGIN_OK");
        } else if (cmd.equals("?OTA_END")) {
            if (otaData == null) {
                reply("?OTA_IDLE");
                return;
            }
            byte[] img = otaData.toByteArray();
            otaData = null;
            CRC32 crc = new CRC32();
            crc.update(img);
            if (img.length != otaSize) {
                reply("?ERR:OTA_SIZE");
            } else if (otaCrc != null && !otaCrc.equalsIgnoreCase(Long.toHexString(crc.getValue()))) {
                reply("?ERR:OTA_CRC");
            } else {
                firmware = img;
                reply("?OTA_DONE");
                restart();
            }
        } else if (cmd.equals("?OTA_ABORT")) {
            reply(otaData != null ? "?OTA_ABORTED" : "?OTA_IDLE");
            otaData = null;
        } else {
            reply("?ERR:UNKNOWN");
        }
    }

    private void otaChunk(byte[] data) {
        if (!authed || otaData == null) return;
        otaData.write(data, 0, data.length);
        if (otaData.size() > otaSize) {
            otaData = null;
            reply("?ERR:OTA_OVERFLOW");
        }
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
