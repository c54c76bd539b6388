package app.printer.constants;

import com.lanlavo.sdk.client.comm.Constants;

public final class PrinterConstants {
    /**
     * The density a printer prints at until it is told another.
     */
    public static final int DEFAULT_DENSITY = Constants.Density.Moderate;
}
