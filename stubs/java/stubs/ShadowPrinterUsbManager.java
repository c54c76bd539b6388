/*
 * Stand-in for the system's part of a USB permission request: the user says yes, and the
 * permission broadcast goes to the PendingIntent the app gave, with the device and the grant.
 */
package stubs;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowPrinterUsbManager extends ShadowUsbManager {

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) throws PendingIntent.CanceledException {
        grantPermission(device);
        Intent grant = new Intent();
        grant.putExtra(UsbManager.EXTRA_DEVICE, device);
        grant.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        pi.send(RuntimeEnvironment.getApplication(), 0, grant);
    }
}
