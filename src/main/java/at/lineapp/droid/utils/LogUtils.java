/*
 * Wraps SLF4J's LoggerFactory, returning a logger named after the given class.
 */
package at.lineapp.droid.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {

    public static Logger create(Class<?> forClass) {
        return LoggerFactory.getLogger(forClass);

    }

}
