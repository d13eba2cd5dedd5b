package unnamed;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Another phone with the program, driven by a test: on its own emulated stack it offers the chat
 * service with its attributes, accepts or opens links and speaks the program's wire format.
 */
final class ScriptedPeer implements Runnable {
	final String name;
	private final String lounge;
	String address;
	private Object stack;
	private L2CAPConnectionNotifier notifier;
	L2CAPConnection link;
	private final Vector links = new Vector();
	/** Every message read on any link, keep-alive probes included. */
	final Vector received = new Vector();

	private ScriptedPeer(String name, String lounge) {
		this.name = name;
		this.lounge = lounge;
	}

	static ScriptedPeer start(String name, String lounge) throws Exception {
		final ScriptedPeer peer = new ScriptedPeer(name, lounge);
		EmulatorTestsHelper.runNewEmulatorStack(peer);
		Phones.waitFor(name + "'s service", new Phones.Check() {
			public boolean ok() {
				return peer.address != null;
			}
		});
		return peer;
	}

	public void run() {
		try {
			stack = BlueCoveImpl.getThreadBluetoothStackID();
			LocalDevice local = LocalDevice.getLocalDevice();
			local.setDiscoverable(DiscoveryAgent.GIAC);
			notifier = (L2CAPConnectionNotifier) Connector.open("btl2cap://localhost:" + Phones.CHAT_UUID + ";name=ZalviMex");
			ServiceRecord record = local.getRecord(notifier);
			record.setAttributeValue(0x0299, new DataElement(DataElement.STRING, name));
			record.setAttributeValue(0x0300, new DataElement(DataElement.STRING, "Unknown"));
			record.setAttributeValue(0x0301, new DataElement(DataElement.STRING, lounge));
			local.updateRecord(record);
			address = local.getBluetoothAddress();
			while (true)
				read(notifier.acceptAndOpen());
		}
		catch (Exception e) {
			// the service was closed
		}
	}

	/** Takes the service off the air: the phone can no longer connect. */
	void closeService() throws Exception {
		notifier.close();
	}

	/** Opens a link to the given URL from this peer's stack. */
	void connect(final String url) throws Exception {
		Thread t = onStack(new Runnable() {
			public void run() {
				try {
					read((L2CAPConnection) Connector.open(url));
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		t.join();
	}

	/** Reads an attribute of the phone's chat service, as a search from this peer finds it. */
	String attribute(final int id) throws Exception {
		final String[] value = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		onStack(new Runnable() {
			public void run() {
				try {
					RemoteDevice phone = new RemoteDevice(ChatController.session.getLocalService().getAddress()) {
					};
					LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(new int[] { id },
							new UUID[] { new UUID(Phones.CHAT_UUID, false) }, phone, new DiscoveryListener() {
								public void servicesDiscovered(int transID, ServiceRecord[] records) {
									value[0] = (String) records[0].getAttributeValue(id).getValue();
								}

								public void serviceSearchCompleted(int transID, int respCode) {
									done.countDown();
								}

								public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
								}

								public void inquiryCompleted(int discType) {
								}
							});
				}
				catch (Exception e) {
					done.countDown();
				}
			}
		});
		done.await(20, TimeUnit.SECONDS);
		return value[0];
	}

	private Thread onStack(final Runnable r) {
		Thread t = new Thread() {
			public void run() {
				BlueCoveImpl.setThreadBluetoothStackID(stack);
				r.run();
			}
		};
		t.start();
		return t;
	}

	/** Closes every link this peer has open. */
	void closeLinks() throws Exception {
		while (!links.isEmpty()) {
			((L2CAPConnection) links.firstElement()).close();
			links.removeElementAt(0);
		}
	}

	private void read(final L2CAPConnection c) {
		link = c;
		links.addElement(c);
		onStack(new Runnable() {
			public void run() {
				byte[] data = new byte[672];
				StringBuffer message = new StringBuffer();
				try {
					while (true) {
						int n = c.receive(data);
						message.append(new String(data, 0, n));
						if (n < 47) {
							received.addElement(message.toString());
							message = new StringBuffer();
						}
					}
				}
				catch (Exception e) {
					received.addElement("#CLOSED#");
				}
			}
		});
	}

	/**
	 * Sends in the program's 47-byte pieces on the newest link. A message that fills its last
	 * piece ends with an empty packet, as the program sends it.
	 */
	void send(String message) throws Exception {
		int offset = 0;
		do {
			link.send(message.substring(offset, Math.min(offset + 47, message.length())).getBytes());
			offset += 47;
		}
		while (offset < message.length());
		if (message.length() % 47 == 0)
			link.send(new byte[0]);
	}

	/** A chat line in the wire format, as this peer would send it. */
	String line(long room, boolean action, String text) {
		return "from:" + address + "|user:" + name + "|sex:0|to:" + room + "|act:" + action + "|msg:" + text + "|";
	}

	/** Waits for a message that holds the given text, takes it off the list and returns it. */
	String await(final String part) throws Exception {
		final String[] found = new String[1];
		Phones.waitFor(name + " to read " + part, new Phones.Check() {
			public boolean ok() {
				for (int i = 0; i < received.size(); i++)
					if (((String) received.elementAt(i)).indexOf(part) >= 0) {
						found[0] = (String) received.elementAt(i);
						received.removeElementAt(i);
						return true;
					}
				return false;
			}
		});
		return found[0];
	}
}
