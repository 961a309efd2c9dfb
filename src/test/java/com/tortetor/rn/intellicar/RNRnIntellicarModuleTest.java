/*
 * Drives the Bluetooth native module under Robolectric. Each test launches the app, turns the
 * shadow adapter on, starts a lock or unlock and delivers system broadcasts by hand. It then
 * checks the events the React context recorded and the bytes written to the shadow socket. Events
 * are read by name in emit order, with currentState events carrying a state and error events a
 * message, so each test fixes the sequence Scan, PAIR, Connect, Success and the point where a
 * failure cuts it off. Work that finishes off the main thread is waited for with idleFor and
 * LaunchedApp.awaitEvent.
 */
package com.tortetor.rn.intellicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.tortetor.zapflexi.LaunchedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RNRnIntellicarModuleTest {
  /**
   * Every shadow device gets this name; the scan-failure test also gives it to a box at another
   * address.
   */
  private static final String CAR_BOX_NAME = "XX00XX0000";
  private static final String CAR_BOX_ADDRESS = "02:00:00:00:00:01";

  private Activity activity;
  private RNRnIntellicarModule module;
  private BluetoothAdapter adapter;

  @Before
  public void startApp() throws Exception {
    // Each test starts from a fresh launch, so the emitted-event list that values reads holds only
    // this test's events.
    activity = LaunchedApp.launch();
    module = LaunchedApp.reactContext().getNativeModule(RNRnIntellicarModule.class);
    adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
  }

  @Test
  public void lockWritesInitThenLockCommandToBondedCarBox() throws Exception {
    BluetoothSocket socket = lockBondedCarBox();

    // The box is bonded before the lock starts, yet the sequence still reports Scan and PAIR ahead
    // of Connect.
    assertEquals(Arrays.asList("Scan", "PAIR", "Connect", "Success"), values("currentState", "state"));
    assertEquals("SIMCOMSPPFORAPP!BTC: #OP02 <DEVICE_PASSKEY>", written(socket));
  }

  @Test
  public void unlockFindsPairsAndConnectsUnbondedCarBox() throws Exception {
    BluetoothDevice carBox = carBox(CAR_BOX_ADDRESS, BluetoothDevice.BOND_NONE);
    // Lets the shadow accept the bond request; without it the request is refused, which the
    // pairing-failure test relies on.
    shadowOf(carBox).setCreatedBond(true);

    module.initiateUnlock();
    // The box is not bonded, so unlock starts discovery, and finding the box stops discovery
    // before the bond is confirmed.
    assertTrue(adapter.isDiscovering());
    broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, carBox));
    assertEquals(BluetoothDevice.BOND_BONDED, carBox.getBondState());
    assertFalse(adapter.isDiscovering());
    broadcast(bondStateChanged(carBox, BluetoothDevice.BOND_BONDED));
    // idleFor runs main-looper work posted with delays of up to three seconds, then awaitEvent
    // polls until Success arrives, since it may come from another thread.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    LaunchedApp.awaitEvent(event -> "Success".equals(value(event, "state")));

    assertEquals(Arrays.asList("Scan", "PAIR", "Connect", "Success"), values("currentState", "state"));
    assertEquals("SIMCOMSPPFORAPP!BTC: #OP01 <DEVICE_PASSKEY>", written(socket(carBox)));
  }

  @Test
  public void laterRoundClosesTheEarlierConnection() throws Exception {
    BluetoothSocket firstSocket = lockBondedCarBox();
    List<Map.Entry<String, Object>> firstRound = LaunchedApp.reactContext().getEmittedEvents();
    // A phone hands out a new socket for each connection; Robolectric keeps one for all.
    ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);

    module.initiateUnlock();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    // Events from the first round are excluded, so that round's own Success cannot satisfy this
    // wait.
    LaunchedApp.awaitEvent(event -> !firstRound.contains(event) && "Success".equals(value(event, "state")));

    // Checked only after the second Success, so the earlier socket must be closed by the time the
    // new connection succeeds.
    assertFalse(firstSocket.isConnected());
    // socket now returns the new shadow socket created after the static field was cleared, so this
    // checks that the unlock bytes went to the new connection.
    assertEquals("SIMCOMSPPFORAPP!BTC: #OP01 <DEVICE_PASSKEY>", written(socket(adapter.getRemoteDevice(CAR_BOX_ADDRESS))));
  }

  @Test
  public void disconnectClosesTheCarBoxSocket() throws Exception {
    BluetoothSocket socket = lockBondedCarBox();

    module.disconnect();

    // Nothing is idled after disconnect, so the socket has to be closed before that call returns.
    assertFalse(socket.isConnected());
  }

  @Test
  public void bluetoothOffAsksToEnableItThroughMainActivity() throws Exception {
    shadowOf(adapter).setEnabled(false);
    ShadowActivity shadowActivity = shadowOf(activity);

    module.initiateLock();
    // Robolectric records the enable request instead of showing it; receiveResult delivers the
    // user's answer back through the launched activity.
    Intent refused = shadowActivity.getNextStartedActivityForResult().intent;
    shadowActivity.receiveResult(refused, Activity.RESULT_CANCELED, null);
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, refused.getAction());
    assertEquals(Collections.singletonList("User denied Bluetooth enable"), values("error", "message"));
    assertEquals(Collections.emptyList(), values("currentState", "state"));

    module.initiateLock();
    Intent accepted = shadowActivity.getNextStartedActivityForResult().intent;
    // The shadow adapter is still disabled, so RESULT_OK alone is what lets this second attempt
    // start scanning.
    shadowActivity.receiveResult(accepted, Activity.RESULT_OK, null);
    assertEquals(Collections.singletonList("Scan"), values("currentState", "state"));
  }

  @Test
  public void scanEndingWithoutTheCarBoxReportsScanFailure() throws Exception {
    BluetoothDevice otherBox = carBox("02:00:00:00:00:02", BluetoothDevice.BOND_NONE);

    module.initiateLock();
    broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, otherBox));
    // The only box found sits at another address, so discovery ends without the car box and no
    // PAIR follows.
    broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

    assertEquals(Collections.singletonList("Scan"), values("currentState", "state"));
    assertEquals(Collections.singletonList("Scan failure"), values("error", "message"));
  }

  @Test
  public void eachScanRoundReportsItsScanFailureOnce() throws Exception {
    module.initiateLock();
    broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    module.initiateLock();
    broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

    // Exactly two failures: each round reports its own discovery end once, and the first round
    // does not report again when the second round's broadcast arrives.
    assertEquals(Arrays.asList("Scan failure", "Scan failure"), values("error", "message"));
  }

  @Test
  public void refusedBondIsReportedAsPairingFailure() throws Exception {
    BluetoothDevice carBox = carBox(CAR_BOX_ADDRESS, BluetoothDevice.BOND_NONE);

    module.initiateLock();
    // Without setCreatedBond the shadow refuses the bond, and the failure is reported at once,
    // with no bond broadcast needed.
    broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, carBox));

    assertEquals(Collections.singletonList("Failure in Pairing"), values("error", "message"));
  }

  @Test
  public void bondFallingBackToNoneIsReportedAsPairingFailure() throws Exception {
    BluetoothDevice carBox = carBox(CAR_BOX_ADDRESS, BluetoothDevice.BOND_NONE);
    shadowOf(carBox).setCreatedBond(true);

    module.initiateLock();
    broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, carBox));
    broadcast(bondStateChanged(carBox, BluetoothDevice.BOND_BONDING));
    assertEquals(Collections.emptyList(), values("error", "message"));
    // The device and the broadcast both say BOND_NONE, so the failure holds whichever of the two
    // the module reads.
    shadowOf(carBox).setBondState(BluetoothDevice.BOND_NONE);
    broadcast(bondStateChanged(carBox, BluetoothDevice.BOND_NONE));

    assertEquals(Collections.singletonList("Failure in Pairing"), values("error", "message"));
  }

  @Test
  public void failedConnectIsReportedAsConnectionFailure() throws Exception {
    BluetoothDevice carBox = carBox(CAR_BOX_ADDRESS, BluetoothDevice.BOND_BONDED);
    shadowOf(adapter).setBondedDevices(Collections.singleton(carBox));
    // Robolectric's socket fails to connect once it is closed.
    socket(carBox).close();

    module.initiateLock();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    LaunchedApp.awaitEvent(event -> "error".equals(event.getKey()));

    assertEquals(Arrays.asList("Scan", "PAIR", "Connect"), values("currentState", "state"));
    assertEquals(
        Collections.singletonList("Failure in establishing Bluetooth Connection"),
        values("error", "message"));
  }

  /**
   * Completes a lock against a box bonded in advance and returns the shared socket; the socket,
   * reconnect and disconnect tests start from here.
   */
  private BluetoothSocket lockBondedCarBox() throws Exception {
    BluetoothDevice carBox = carBox(CAR_BOX_ADDRESS, BluetoothDevice.BOND_BONDED);
    shadowOf(adapter).setBondedDevices(Collections.singleton(carBox));

    module.initiateLock();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    LaunchedApp.awaitEvent(event -> "Success".equals(value(event, "state")));
    return socket(carBox);
  }

  private BluetoothDevice carBox(String address, int bondState) {
    BluetoothDevice device = adapter.getRemoteDevice(address);
    shadowOf(device).setName(CAR_BOX_NAME);
    shadowOf(device).setBondState(bondState);
    return device;
  }

  /** The socket the device hands out; Robolectric's device gives every caller the same one. */
  private static BluetoothSocket socket(BluetoothDevice device) throws IOException {
    return device.createRfcommSocketToServiceRecord(UUID.randomUUID());
  }

  private static String written(BluetoothSocket socket) throws IOException {
    // available is the whole count buffered in the sink, so one read collects every byte written
    // so far, which is then decoded as UTF-8.
    InputStream sink = shadowOf(socket).getOutputStreamSink();
    byte[] bytes = new byte[sink.available()];
    sink.read(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  private static Intent bondStateChanged(BluetoothDevice device, int bondState) {
    return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
        .putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState);
  }

  private static void broadcast(Intent intent) {
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    // Idling the main looper delivers the broadcast to registered receivers before this returns,
    // so assertions can follow at once.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Object value(Map.Entry<String, Object> event, String key) {
    return ((com.facebook.react.bridge.ReadableMap) event.getValue()).toHashMap().get(key);
  }

  /** The given key's value in each emitted event of that name, in order. */
  private static List<Object> values(String eventName, String key) {
    return LaunchedApp.reactContext().getEmittedEvents().stream()
        .filter(event -> eventName.equals(event.getKey()))
        .map(event -> value(event, key))
        .collect(Collectors.toList());
  }
}
