/*
 * Loads properties bundles for the default locale and caches one PropertyUtil per file name,
 * keeping the bundles in a static map shared by every instance. getInstance creates an instance,
 * whose constructor loads the bundle. getValue reads from whichever loaded bundle its fileName
 * argument names, so the instance used does not limit which file is read.
 */
package com.quarato.ne.util;

import com.quarato.ne.log.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * 获取指定属性值
 */
public class PropertyUtil {

    private static Logger log = LogUtil.getLog();

    private static Map<String, PropertyUtil> instance = new HashMap<String, PropertyUtil>();

    private static Map<String, ResourceBundle> bundle = new HashMap<String, ResourceBundle>();

    private PropertyUtil(String fileName) {
        try {
            bundle.put(fileName, ResourceBundle.getBundle(fileName, Locale.getDefault()));
        } catch (MissingResourceException ex) {
            // A missing bundle is only logged and never stored, so later getValue calls for that
            // file name return null.
            log.info(new StringBuilder(fileName).append("(").append(Locale.getDefault()).append(") is missing")
                    .toString());
        }
    }

    public static synchronized PropertyUtil getInstance(String fileName) {
        if (instance.get(fileName) == null) {
            instance.put(fileName, new PropertyUtil(fileName));
        }
        return instance.get(fileName);
    }

    public String getValue(String fileName, String key) {
        String propValue = null;

        try {
            if (bundle.get(fileName) != null) {
                propValue = bundle.get(fileName).getString(key);
            }
        } catch (MissingResourceException ex) {
            // A missing key is logged and null is returned.
            log.info(new StringBuilder("file(").append(fileName).append(") has no key named ").append(key).toString());
        }
        return propValue;
    }
}
