// Stand-in for the afinal library's @ViewInject annotation: the view id a field is bound to
// (the binding itself is done by com.lornelix.android.ui.BaseActivity).
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();
}
