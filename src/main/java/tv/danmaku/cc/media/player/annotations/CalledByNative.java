package tv.danmaku.cc.media.player.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as called-by-native.
 * <p/>
 * Methods with this annotation is not allowed to change names.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface CalledByNative {
    /**
     * Defaults to an empty string, so the annotation can be written without arguments.
     */
    String value() default "";
}
