/*
 * Lazily created singleton holding an enabled flag and a DrawableConfig. This class has no
 * setters, so through its own methods they stay false and null.
 */
package com.jd.lib.un.config;

public class ShapeConfig {
    private boolean enabled;

    private static ShapeConfig instance;

    private ShapeConfig() {
    }

    /**
     * The private constructor leaves getInstance as the only way to create the object; creation
     * happens under the class lock after an unlocked null check.
     */
    public static ShapeConfig getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (ShapeConfig.class) {
            if (instance == null) {
                instance = new ShapeConfig();
            }
            return instance;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    private DrawableConfig shape;

    public DrawableConfig getShape() {
        return shape;
    }
}
