// Stand-in for Nokia's UI API (com.nokia.mid.ui.DeviceControl), which no registry serves:
// the phone's vibrator is a device that the emulator lacks, so a call to it does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
	public static void startVibra(int freq, long duration) {
	}
}
