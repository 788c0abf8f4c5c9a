/*
 * Maps integer platform indexes to a fixed table of per-platform branding and endpoint settings.
 * PlatformType turns a stored number into a constant with fromValue, and getPlatform uses that
 * constant's value() as the position in the table held by the single private instance.
 * PlatformType and the table are kept in step only by their order. Each PlatformType constant's
 * index must equal the position of its Platform entry. Platform objects are built once when the
 * class loads and are then only read through getters.
 */
package id.co.raltatec.android.sdk.common;

public class SupportedPlatforms {

    /**
     * Each constant carries an integer index, 0 through 5 in declaration order, and that index
     * doubles as the array position read by getPlatform. A new constant therefore needs a table
     * entry at the same position, or getPlatform returns the wrong entry or goes past the array.
     */
    public enum PlatformType {
        PLATFORM_RALTATEC(0),
        PLATFORM_OMOGAMES(1),
        PLATFORM_OMOPLAY(2),
        PLATFORM_MOCHIGAMES(3),
        PLATFORM_CASINO(4),
        PLATFORM_OCEAN_KING(5);

        /**
         * The number persisted or passed around for this platform, returned by value() and matched
         * by fromValue.
         */
        private final int mIndex;

        PlatformType(int index) {
            mIndex = index;
        }

        public int value() {
            return mIndex;
        }

        /**
         * Reverse of value(), and it never returns null: null and every number outside 0..5 fall
         * back to PLATFORM_RALTATEC. For example, 3 gives PLATFORM_MOCHIGAMES, while 9 or -1 give
         * PLATFORM_RALTATEC.
         */
        public static PlatformType fromValue(Integer value) {
            PlatformType platform;

            // Checked first because switching on a null Integer unboxes it and throws
            // NullPointerException.
            if (value == null) {
                platform = PLATFORM_RALTATEC;
            } else {
                switch (value) {
                    case 0: platform = PLATFORM_RALTATEC; break;
                    case 1: platform = PLATFORM_OMOGAMES; break;
                    case 2: platform = PLATFORM_OMOPLAY; break;
                    case 3: platform = PLATFORM_MOCHIGAMES; break;
                    case 4: platform = PLATFORM_CASINO; break;
                    case 5: platform = PLATFORM_OCEAN_KING; break;
                    // Unknown indexes resolve to the first platform rather than failing, so a bad
                    // stored value silently selects index 0.
                    default: platform = PLATFORM_RALTATEC; break;
                }
            }

            return platform;
        }
    }

    public static class Platform {
        private String mName;
        private String mKey;
        private String mDomainName;
        private String mApiAddress;
        private String mTopupPageUrl;
        private String mAccountPrefix;
        private String mSupportChatId;
        private String mSupportEmailAddress;
        private String mSupportPhoneNumber;
        private String mLogoUrl;
        private String mLogoSmallUrl;
        private String mCopyright;

        /**
         * All twelve parameters are Strings, so the compiler cannot catch two arguments swapped in
         * a table entry. Their order is the same as the field order, and each table entry must
         * follow it.
         */
        public Platform(String name, String key, String domainName, String apiAddress, String topupPageUrl, String accountPrefix, String supportChatId, String supportEmailAddress, String supportPhoneNumber, String aLogoUrl, String aLogoSmallUrl, String aCopyright) {
            mName = name;
            mKey = key;
            mDomainName = domainName;
            mApiAddress = apiAddress;
            mTopupPageUrl = topupPageUrl;
            mAccountPrefix = accountPrefix;
            mSupportChatId = supportChatId;
            mSupportEmailAddress = supportEmailAddress;
            mSupportPhoneNumber = supportPhoneNumber;
            mLogoUrl = aLogoUrl;
            mLogoSmallUrl = aLogoSmallUrl;
            mCopyright = aCopyright;
        }

        public String getName() {
            return mName;
        }

        public String getKey() {
            return mKey;
        }

        public String getDomainName() {
            return mDomainName;
        }

        public String getApiAddress() {
            return mApiAddress;
        }

        public String getTopupPageUrl() {
            return mTopupPageUrl;
        }

        public String getAccountPrefix() {
            return mAccountPrefix;
        }

        public String getSupportChatId() {
            return mSupportChatId;
        }

        public String getSupportEmailAddress() {
            return mSupportEmailAddress;
        }

        public String getSupportPhoneNumber() {
            return mSupportPhoneNumber;
        }

        public String getLogoUrl() {
            return mLogoUrl;
        }

        public String getLogoSmallUrl() {
            return mLogoSmallUrl;
        }

        public String getCopyright() {
            return mCopyright;
        }
    }

    /**
     * Created eagerly when the class loads, so the table exists before the first getPlatform call
     * with no lazy setup or locking.
     */
    private static final SupportedPlatforms mInstance = new SupportedPlatforms();

    // Supported Platforms, indexed by PlatformType value
    private Platform[] mSupportedPlatforms = {
            new Platform(
                    "Northwind",
                    "raltatec",
                    "northwind.example",
                    "http://api.northwind-id.example/v1",
                    "http://northwind-id.example/v1/billing/product/other",
                    "MG",
                    "northwind_cs",
                    "cs@northwind.example",
                    "+00 00 00000000",
                    "http://northwind-id.example/images/northwind-small.png",
                    "http://northwind-id.example/images/northwind-footer.png",
                    "Copyright© 2017 Northwind"
            ),
            new Platform(
                    "Bluepeak",
                    "omogames",
                    "bluepeak.example",
                    "http://api.northwind-id.example/v1",
                    "http://bluepeak.example/v1/billing/product/other",
                    "OG",
                    "cs_bluepeak",
                    "cs@bluepeak.example",
                    "-",
                    "http://bluepeak.example/images/logo-bluepeak.png",
                    "http://bluepeak.example/images/logo-bluepeak-small.png",
                    "Copyright© 2017 Bluepeak"
            ),
            new Platform(
                    "Redfern",
                    "omoplay",
                    "redfern.example",
                    "http://api.northwind-id.example/v1",
                    "http://redfern.example/v1/billing/product/other",
                    "OP",
                    "cs_redfern",
                    "cs@redfern.example",
                    "-",
                    "http://redfern.example/images/logo-redfern.png",
                    "http://redfern.example/images/logo-redfern-small.png",
                    "Copyright© 2017 Redfern"
            ),
            new Platform(
                    "Sunmoor",
                    "mochi",
                    "sunmoor.example",
                    "http://api.northwind-id.example/v1",
                    "http://sunmoor.example/v1/billing/product/other",
                    "MC",
                    "cs_sunmoor",
                    "cs@sunmoor.example",
                    "-",
                    "http://bluepeak.example/images/logo-bluepeak.png",
                    "http://bluepeak.example/images/logo-bluepeak-small.png",
                    "Copyright© 2017 Sunmoor"
            ),
            new Platform(
                    "Tidewell",
                    "capsaroyale",
                    "tidewell.example",
                    "http://api.northwind-id.example/v1",
                    "http://bluepeak.example/v1/billing/product/other",
                    "CR",
                    "cs_tidewell",
                    "cs@tidewell.example",
                    "-",
                    "http://bluepeak.example/images/logo-casino.png",
                    "http://bluepeak.example/images/logo-casino-small.png",
                    "Copyright© 2017 Tidewell"
            ),
            new Platform(
                    "Stonecrest",
                    "oceanking",
                    "redfern.example",
                    "http://api.northwind-id.example/v1",
                    "http://redfern.example/billing",
                    "OK",
                    "cs_stonecrest",
                    "cs_stonecrest@redfern.example",
                    "-",
                    "http://redfern.example/images/logo-redfern.png",
                    "http://redfern.example/images/logo-redfern-small.png",
                    "Copyright© 2017 Stonecrest"
            )
    };

    /**
     * Private so the static mInstance is the only holder of the table.
     */
    private SupportedPlatforms() {
    }

    /**
     * Looks up by array position, not by searching. PLATFORM_CASINO has value 4, so it returns the
     * fifth entry. Because the six constants use 0..5 and the table has six entries, every
     * constant is in range. A null argument throws NullPointerException at value().
     */
    public static Platform getPlatform(PlatformType platform) {
        return mInstance.mSupportedPlatforms[platform.value()];
    }
}
