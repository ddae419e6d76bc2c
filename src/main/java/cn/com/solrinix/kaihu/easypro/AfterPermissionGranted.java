/*
 * Annotation read at runtime by EasyPermissions to find the method to run after a request code is
 * fully granted.
 */
package cn.com.solrinix.kaihu.easypro;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that EasyPermissions runs again once every permission of the request code is granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    /**
     * Only a method whose value equals the request code and which takes no parameters is run.
     */
    int value();
}
