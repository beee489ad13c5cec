// Plain stand-in for the uni-app host SDK's annotation (io.dcloud.feature.uniapp.annotation.UniJSMethod) that
// marks a module method callable from JS; uiThread tells the host which thread to call it on.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {

    boolean uiThread() default true;
}
