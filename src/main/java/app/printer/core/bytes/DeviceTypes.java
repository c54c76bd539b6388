package app.printer.core.bytes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceTypes {
    public static final String DEFAULT_TYPE = "P1";

    private static final Pattern MODEL = Pattern.compile("[A-Z][0-9]+[A-Z]*");

    /**
     * The model part of a device name, such as "P2" in "LanlavoP2"; "P1" when the name has none.
     */
    public static String getTypeByName(String name) {
        if (name != null) {
            Matcher matcher = MODEL.matcher(name);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return DEFAULT_TYPE;
    }
}
