package app.printer;

import app.printer.core.bytes.DeviceTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * What the transports share: the device names a scan accepts, the printer type of the link and
 * the CRC key of its frames.
 */
public class DeviceFinder {
    /**
     * Mode bits of loadModelDevices, one a brand.
     */
    public static final int MODE_MIAOMIAOJI = 1;
    public static final int MODE_LANLAVO = 2;
    public static final int MODE_BANG = 4;

    private static final String[] MODELS = {"P1", "P2", "P3"};

    /**
     * One list for every transport, filled through getInstance() at activation.
     */
    protected static final List<String> searchNames = new ArrayList<>();

    protected long crcKey;
    protected long crcMask;
    private int type;

    private static class SingletonHolder {
        private static final DeviceFinder INSTANCE = new DeviceFinder();
    }

    public static DeviceFinder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Adds the built-in names of each brand whose bit is set in mode: the brand name followed by
     * each model, such as "LanlavoP1".
     */
    public void loadModelDevices(int mode) {
        List<String> names = new ArrayList<>();
        for (String model : MODELS) {
            if ((mode & MODE_MIAOMIAOJI) != 0) {
                names.add("MiaoMiaoJi" + model);
            }
            if ((mode & MODE_LANLAVO) != 0) {
                names.add("Lanlavo" + model);
            }
            if ((mode & MODE_BANG) != 0) {
                names.add("iBang" + model);
            }
        }
        setDevices(names);
    }

    /**
     * Adds names the scan accepts; those already there are kept once.
     */
    public void setDevices(List<String> names) {
        synchronized (searchNames) {
            for (String name : names) {
                if (!searchNames.contains(name)) {
                    searchNames.add(name);
                }
            }
        }
    }

    public String getName() {
        return DeviceTypes.DEFAULT_TYPE;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
