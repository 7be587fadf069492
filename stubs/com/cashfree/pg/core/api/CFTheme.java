/* Stand-in for com.cashfree.pg.core.api.CFTheme (Cashfree Android SDK): the checkout colours (not shown by the stand-in). */
package com.cashfree.pg.core.api;

public class CFTheme {

    public static class CFThemeBuilder {
        /**
         * Every colour setter here drops its argument and build gives an empty theme, while
         * Cashfree's builder keeps the colours.
         */
        public CFThemeBuilder setNavigationBarBackgroundColor(String color) {
            return this;
        }

        public CFThemeBuilder setNavigationBarTextColor(String color) {
            return this;
        }

        public CFThemeBuilder setButtonBackgroundColor(String color) {
            return this;
        }

        public CFThemeBuilder setButtonTextColor(String color) {
            return this;
        }

        public CFThemeBuilder setPrimaryTextColor(String color) {
            return this;
        }

        public CFThemeBuilder setSecondaryTextColor(String color) {
            return this;
        }

        public CFTheme build() {
            return new CFTheme();
        }
    }
}
