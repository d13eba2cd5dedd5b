package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Runs an inquiry and then one or two service-search passes on its own thread. The stack's
 * listener callbacks wake that thread through wait/notify on this object. Entries in devices start
 * as RemoteDevice objects and are replaced by Peer objects when a matching service is found.
 */
public final class DeviceSearch implements Runnable, DiscoveryListener {
	/**
	 * {@link DeviceSearch#DeviceSearch(ChatController, String, String)}
	 */
    private ChatController owner;
	/**
	 * {@link DeviceSearch#DeviceSearch(ChatController, String, String)}
	 */
    private UUID[] serviceUuids = new UUID[1];
    private UUID[] searchUuids;
	/**
	 * {@link DeviceSearch#DeviceSearch(ChatController, String, String)}
	 */
    private UUID[] fallbackUuids = new UUID[1];
	/**
	 * {@link DeviceSearch#searchServices(javax.bluetooth.UUID[])}
	 */
    private int[] serviceAttributeIds = {0x100, 0x299, 0x300, 0x301};
	/**
	 * {@link DeviceSearch#DeviceSearch(ChatController, String, String)}
	 */
    private DiscoveryAgent agent;
	/**
	 * {@link DeviceSearch#run()}
	 */
    private Thread worker;
    /**
	 * {@link DeviceSearch#run()}
	 * {@link DeviceSearch#deviceDiscovered(javax.bluetooth.RemoteDevice, javax.bluetooth.DeviceClass)}
	 * {@link DeviceSearch#searchServices(javax.bluetooth.UUID[])}
	 * {@link DeviceSearch#servicesDiscovered(int, javax.bluetooth.ServiceRecord[])}
	 */
    private Vector devices;
    /**
	 * {@link DeviceSearch#cancelSearch()}
	 * {@link DeviceSearch#searchDevices()}
     * {@link DeviceSearch#inquiryCompleted(int)}
     */
    private boolean inquiryDone;
	/**
	 * {@link DeviceSearch#cancelSearch()}
	 * {@link DeviceSearch#searchServices(javax.bluetooth.UUID[])}
	 */
	private boolean serviceSearchDone;
	/**
	 * {@link DeviceSearch#cancelSearch()}
	 * {@link DeviceSearch#run()}
	 * {@link DeviceSearch#searchServices(javax.bluetooth.UUID[])}
	 */
	private volatile boolean cancelled;
	/**
	 * {@link DeviceSearch#run()}
	 * {@link DeviceSearch#startSearch()}
	 * {@link DeviceSearch#startSearchWithObexCheck()}
	 */
	private boolean obexAvailable = false;
	/**
	 * {@link DeviceSearch#cancelSearch()}
	 * {@link DeviceSearch#searchServices(javax.bluetooth.UUID[])}
	 */
	private int searchTransactionId;
	/**
	 * {@link DeviceSearch#run()}
	 * {@link DeviceSearch#isRunning()}
	 */
    private volatile boolean running = false;
	/**
	 * {@link DeviceSearch#searchServices(javax.bluetooth.UUID[])}
	 * {@link DeviceSearch#servicesDiscovered(int, javax.bluetooth.ServiceRecord[])}
	 */
    private int deviceIndex;
	public String statusText = "";

	/**
	 * Creates the deviceSearch object. making it ready to start the service search based on the uuids given too.
	 * @param owner The controller notified of the search progress.
	 * @param serviceUUID The chat service UUID.
     * @param fallbackUUID The alternative UUID, searched for when OBEX is available.
     */
	public DeviceSearch(ChatController owner, String serviceUUID, String fallbackUUID) throws BluetoothStateException {
        this.devices = new Vector();
		this.owner = owner;
		// The chat UUID is parsed in the long 128-bit form and the fallback UUID in the short
		// form.
		this.serviceUuids[0] = new UUID(serviceUUID, false);
		this.fallbackUuids[0] = new UUID(fallbackUUID, true);

		LocalDevice local = LocalDevice.getLocalDevice();
		local.setDiscoverable(DiscoveryAgent.GIAC);

		this.agent = local.getDiscoveryAgent();
	}

	/**
	 * Starts the search thread.
	 */
    public final void startSearch() {
		// A plain start never runs the fallback pass.
		this.obexAvailable = false;
		this.worker = new Thread(this);
		this.worker.setPriority(Thread.MAX_PRIORITY);
		this.worker.start();
	}

    /**
     * Checks if OBEX is available, marks the value as : {@link DeviceSearch#obexAvailable},
     * and then starts the search thread.
     */
    public final void startSearchWithObexCheck() {
		try {
			// The presence of the OBEX class alone decides whether the fallback pass runs. Any
			// failure to load it counts as unavailable.
			Class.forName("javax.obex.ClientSession");
            this.obexAvailable = true;
		} catch (Exception e) {
            this.obexAvailable = false;
        }
        this.worker = new Thread(this);
		this.worker.setPriority(Thread.MAX_PRIORITY);
		this.worker.start();
	}

	/**
	 * This is the actual search: first the devices are searched, then the services
	 * on the devices found, and, when OBEX is available, the fallback services too.
	 */
	public final void run() {
		this.running = true;
		this.cancelled = false;
		// Clearing the flag and the list here means a cancel or the results from an earlier run do
		// not carry into this one.
		this.devices.removeAllElements();

		if (!this.cancelled) {
            this.statusText = "Searching devices...";
			this.owner.onSearchProgress();
			this.searchDevices();
		}

        // searchUuids must be set before each pass, because servicesDiscovered compares it by
        // reference to decide how to build the Peer.
        this.searchUuids = this.serviceUuids;
		if (!this.cancelled) {
            this.statusText = "Searching services...";
			this.searchServices(this.searchUuids);
		}
		
		if (!this.cancelled && this.obexAvailable) {
            this.statusText = "Searching services...";
			this.searchUuids = this.fallbackUuids;
            this.searchServices(this.searchUuids);
        }

        // This point is reached after a cancel too. The flags are reset so the next start runs
        // from scratch.
        this.statusText = "Search Finished";
        this.owner.onSearchFinished();

        this.cancelled = false;
		this.running = false;
		this.worker = null;
		System.gc();
	}

	/**
     * Runs a device inquiry, adding the devices found to the {@link DeviceSearch#devices} vector.
     * The inquiry is cancelled if it hasn't completed after 20 seconds.
     */
    private void searchDevices() {
        try {
            this.inquiryDone = false;
            boolean started = false;
            // startInquiry is retried until the stack accepts it or the search is cancelled, with no
            // delay. An inquiry that never started is not waited for.
            while (!started && !this.cancelled) {
                try {
                    this.agent.startInquiry(DiscoveryAgent.GIAC, this);
                    started = true;
                } catch (Exception e) {
                }
            }
            while (started && !this.inquiryDone) {
                synchronized (this) {
                    // Waits at most 20 s. On a timeout the inquiry is cancelled and the loop waits
                    // again until inquiryCompleted sets inquiryDone.
                    this.wait(20000);
                }

                if (!this.inquiryDone) {
                    this.agent.cancelInquiry(this);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds a device to the list of devices.
     */
    public final void deviceDiscovered(RemoteDevice device, DeviceClass dClass) {
		this.devices.addElement(device);
		this.owner.onSearchProgress();
	}

	/**
	 * Inquiry is completed notify the search that the thread can resume
	 * @param discType  The reason that the inquiry completed
	 */
	public final void inquiryCompleted(int discType) {
		this.inquiryDone = true;
		synchronized (this) { this.notify(); }
		this.owner.onSearchProgress();
	}

	/**
	 * Searches for the service on each device found, based on the UUIDs given.
     * @param theUUIDs Array of service UUIDs.
	 */
 	private void searchServices(UUID[] theUUIDs) {
		try {
			this.deviceIndex = 0;
			while ((!this.cancelled) && (this.deviceIndex < this.devices.size())) {
				// Reset for every device, so the check after the wait reflects only this device's
				// search.
				this.serviceSearchDone = false;
				Object next = this.devices.elementAt(this.deviceIndex);
				// In the fallback pass, entries already replaced by a Peer in the first pass are
				// not searched again.
				if (next instanceof RemoteDevice) {
					RemoteDevice device = (RemoteDevice)next;
					boolean started = false;
					// Retried until accepted or cancelled.
					while ((!started)&&(!this.cancelled)) {
						try {
							this.searchTransactionId = this.agent.searchServices(
									this.serviceAttributeIds,
									theUUIDs,
									device,
									this);
							started = true;
						} catch (Exception e) {
						}
					}
					synchronized (this) {
						// Each device gets at most 10 s before its search is cancelled. A search
						// that already completed is not waited for.
						if (!this.serviceSearchDone)
							this.wait(10000);
					}
					if (!this.serviceSearchDone)
						this.agent.cancelServiceSearch(this.searchTransactionId);
				}
				this.deviceIndex++;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * When the service is discovered, replace the device in the devices vector with a Peer built from the service found
	 * @param transID {@See DiscoveryListener}
	 * @param records {@See DiscoveryListener}
	 */
    public final void servicesDiscovered(int transID, ServiceRecord[] records) {
        Peer service = null;
        for (int j = 0; j < records.length; j++) {
            try {
                // A reference comparison identifies the pass. deviceIndex is used to find the
                // device, so only one service search may run at a time.
                if (this.searchUuids == this.serviceUuids) {
                    service = new Peer(records[j]);
                    service.markIdentified();
                } else if (this.searchUuids == this.fallbackUuids) {
                    // In the fallback pass this entry is still a RemoteDevice, because Peer
                    // entries are skipped.
                    RemoteDevice device = (RemoteDevice)this.devices.elementAt(this.deviceIndex);
                    String friendlyName = "[Unknown]";
                    try {
                        friendlyName = device.getFriendlyName(false);
                    } catch (Exception e) {
                    }

                    service = new Peer(friendlyName, device.getBluetoothAddress());
                    service.setServiceRecord(records[j]);
                    service.markFlagged();
                }
                // Each record overwrites the entry, so the last record wins. With no records the
                // entry stays unchanged. A failure on one record is ignored.
                this.devices.setElementAt(service, this.deviceIndex);
            } catch (Exception e) {
            }

			this.owner.onSearchProgress();
		}
    }

    /**
	 * After the service search is complete, notify thread to continue immediately
	 * @param transID {@See DiscoveryListener}
	 * @param respCode {@See DiscoveryListener}
	 */
	public final void serviceSearchCompleted(int transID, int respCode) {
		// The flag is set before notify so the waiting thread sees completion when it wakes.
		this.serviceSearchDone = true;
		synchronized (this) { this.notify(); }
	}

	/**
	 * Cancels the search: the running inquiry, or else the running service search.
	 */
	public final void cancelSearch() {
		// run and searchServices check cancelled between steps. While the inquiry is unfinished,
		// only the inquiry is cancelled; otherwise the current service search is cancelled.
		this.cancelled = true;
		if (!this.inquiryDone) {
			try { this.agent.cancelInquiry(this); }
			catch (Exception e) { }
            return;
        }
		if (!this.serviceSearchDone)
			this.agent.cancelServiceSearch(this.searchTransactionId);
	}

    /**
     * Find a specific device in the list based on the service address
     * @param address the service address
     * @return Return <b>null</b> if the device that was require isn't
     * in the list, else it will return a {@link Peer} object.
     */
    public final Peer findDeviceByAddress(String address) {
        for (int i = 0; i < this.devices.size(); i++) {
            Object peer = this.devices.elementAt(i);
            if (peer instanceof Peer) {
                Peer service = (Peer) peer;
                // Matching is by address. Only Peers reporting isIdentified qualify, and
                // RemoteDevice entries are skipped.
                if (service.isIdentified()) {
                    if (service.getAddress().compareTo(address) == 0) {
                        return service;
                    }
                }
            }
        }
        return null;
    }

    /**
     * If the search is still running.
     */
	public final boolean isRunning() {
		return this.running;
	}

	public final Vector getDevices() {
		// This is the live vector that the search thread changes.
		return this.devices;
	}
}
