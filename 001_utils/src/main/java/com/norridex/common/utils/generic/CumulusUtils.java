package com.norridex.common.utils.generic;

import com.norridex.cumulus.CumulusSession;

public final class CumulusUtils {

    /**
     * Sample sizes for 32, 64, 128, 256 and 512 pixels. sizeTable is indexed as
     * [colorMode][optimize][highQuality][sample].
     */
    final static int[] lineArtNormal = {0x88,0x98,0xdc,0x2fc,0xf98};
    final static int[] lineArtHigh = {0xd8,0x198,0x364,0xcb4,0x365c};
    final static int[][] lineArtNonOpt = { lineArtNormal, lineArtHigh };
    final static int[] lineArtNormalOpt = {0x88,0x98,0xdc,0x2fc,0xf98};
    final static int[] lineArtHighOpt = {0xf8,0x188,0x408,0xcb4,0x365c};
    final static int[][] lineArtOpt = { lineArtNormalOpt, lineArtHighOpt };
    final static int[][][] lineArt = { lineArtNonOpt,  lineArtOpt };
    final static int[] grayscaleNormal = {0x24c,0x370,0x6f8,0x1180,0x3285};
    final static int[] grayscaleHigh = {0x2c4,0x4e8,0xb90,0x2030,0x6298};
    final static int[][] grayscaleNonOpt = { grayscaleNormal, grayscaleHigh };
    final static int[] grayscaleNormalOpt = {0x278,0x3e4,0x810,0x14d0,0x3af5};
    final static int[] grayscaleHighOpt = {0x30c,0x5a4,0xd9c,0x2650,0x723d};
    final static int[][] grayscaleOpt = { grayscaleNormalOpt, grayscaleHighOpt };
    final static int[][][] grayscale = { grayscaleNonOpt, grayscaleOpt };
    final static int[] colorNormal = {0x38c,0x4d4,0x8c8,0x14a4,0x39eb};
    final static int[] colorHigh = {0x41c,0x680,0xe10,0x2588,0x7085};
    final static int[][] colorNonOpt = { colorNormal, colorHigh };
    final static int[] colorNormalOpt = {0x3bc,0x550,0xa10,0x1848,0x4370};
    final static int[] colorHighOpt = {0x468,0x750,0x1058,0x2c5c,0x82cd};
    final static int[][] colorOpt = { colorNormalOpt, colorHighOpt };
    final static int[][][] color = { colorNonOpt,  colorOpt };
    final static int[][][][] sizeTable = { lineArt, grayscale, color };

    /**
     * Estimates the data size needed to send the picture to the AppServer.
     * @param  pixels size of the picture (i.e. number of pixels)
     * @param  colorMode color mode of picture (lineart, grayscale, or any color mode)
     * @param  highQuality true if quality is high, false if it's normal
     * @param  optimize true if optimization was set
     * @return size of the picture, i.e. the amount of data that needs to be transferred to the AppServer
     */
    public static int calculatePictureDataSize(int pixels, int colorMode, boolean highQuality,  boolean optimize) {
        // lowerPix becomes the largest power of two not above pixels, clamped to 32..256.
        // higherPix becomes the smallest power of two above pixels, clamped to 32..512.
        int lowerPix = 32,
        lowerIndex = 0;
        while (lowerPix*2 <= pixels && lowerPix < 256) {
            lowerPix *= 2;
            lowerIndex++;
        }
        int higherPix = 32,
        higherIndex = 0;
        while (higherPix <=  pixels && higherPix < 512) {
            higherPix *= 2;
            higherIndex++;
        }

        // colorMode must be one of the COLOR_MODE constants; any other value falls outside
        // sizeTable.
        int lowerSize = sizeTable[colorMode][optimize ? 1 : 0][highQuality ? 1 : 0][lowerIndex];
        int higherSize = sizeTable[colorMode][optimize ? 1 : 0][highQuality ? 1 : 0][higherIndex];
        // Linear interpolation between the two samples. For example, 100 pixels in normal
        // non-optimized color give 1236 at 64 and 2248 at 128, so 1236 + 1012*36/64 = 1805 after
        // truncation. Above 512 pixels it extrapolates from the last two samples. Below 32, both
        // bounds stay at 32, so the divisor is zero and this throws ArithmeticException. The int
        // product can overflow for very large pixel counts.
        return lowerSize + (higherSize - lowerSize) * (pixels - lowerPix) / (higherPix - lowerPix);
    }

    /**
     * Color modes.
     * These constants give the possible color modes for use with
     * <code>calculatePictureDataSize</code> above.
     */

    public static final int COLOR_MODE_LINEART = 0;
    public static final int COLOR_MODE_GRAYSCALE = 1;
    public static final int COLOR_MODE_COLOR = 2;

    private static final char[] replaceMapForPathEntry = {'\\','/',':','[',']'};

    /**
     * <p>
     * Escapes the special characters <code>\ / : [ ]</code> by prefixing each with a backslash,
     * so that this path-entry can be used with the preferences-mechanism.
     * </p>
     * 
     * @param value to be escaped
     * @return escaped value
     */
    public static String escapePreferencesPathItem(String value) {
        // Each special character gets one backslash before it: "a:b" becomes "a\:b", and a
        // backslash is doubled. A null value throws at value.length().
        int terminalSymbolsLength = replaceMapForPathEntry.length;
        StringBuffer stringBuffer = new StringBuffer(value.length()+20);

        char chars[] = value.toCharArray();
        for (int i=0;i<chars.length;i++) {
            char aChar = chars[i];
            for (int j=0;j<terminalSymbolsLength;j++) {
                if (aChar==replaceMapForPathEntry[j]) {
                    stringBuffer.append('\\');
                    break;
                }
            }
            stringBuffer.append(aChar);
        }
        return stringBuffer.toString();
    }

    /**
     * Ends with an open bracket, which createPreferencesPathForUser closes after the escaped user
     * ID.
     */
    private static final String PATH_USERSETTINGS_PREFIX = "/USRS/[UUID]:[";
    private static final String PATH_SERVERSETTINGS_PREFIX = "/SSET";

    /**
     * <p>
     * Creates a preferences-path for a specific module, given the specific parts of the definition of the current user
     * and the module ejp-id.
     * </p>
     * @param userSettings is true for an userpath and false for a serverPath
     */
    public static String createPreferencesPathForModule(boolean userSettings,CumulusSession session,
                                                        String ejpID,boolean jumpToGeneralSubPack) {
        // For example, server settings, ejpID "a/b" and jumpToGeneralSubPack true give
        // "/SSET/MoPr/[UID ]:[a\/b]/SOpG".
        StringBuffer path = createPreferencesPathUpToModulePreferencesList(userSettings,session);
        path.append("/[UID ]:[");
        path.append(CumulusUtils.escapePreferencesPathItem(ejpID));
        path.append("]");
        if (jumpToGeneralSubPack)
            path.append("/SOpG");
        return path.toString();
    }

    /**
     * <p>
     * Create a preferences-path that allows to get a list of xmlvaluetrees-nodes below this path.
     * The names of these nodes are correspondingly the ejp-ids of all known modules.
     * </p>
     */
    public static StringBuffer createPreferencesPathUpToModulePreferencesList(boolean userSettings,CumulusSession session) {
        // Both branches create a new buffer on each call, so callers may append to the result.
        StringBuffer path = userSettings ? createPreferencesPathForUser(session)
                : createPathForServer();

        // MoPr - Module Preferences
        path.append("/MoPr");
        return path;

    }

    public static StringBuffer createPreferencesPathForUser(CumulusSession session) {
        StringBuffer path = new StringBuffer(PATH_USERSETTINGS_PREFIX);
        path.append(CumulusUtils.escapePreferencesPathItem(session.getUserContext().getUniqueUserID()));
        path.append("]");
        return path;
    }

    public static StringBuffer createPathForServer() {
        return new StringBuffer (PATH_SERVERSETTINGS_PREFIX);
    }


}
