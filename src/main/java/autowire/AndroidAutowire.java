/*
 * Walks the target's class and then every superclass, so annotated fields inherited from a base
 * class are filled too. A field whose id resolves to 0, whose view is not found, or whose view has
 * another type throws instead of being left null, because isInstance(null) is false.
 */
package autowire;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the fields of target marked @AndroidView with the views under root: by the given id, or
 * by the id named like the field when none is given.
 */
public class AndroidAutowire {

	public static void autowire(View root, Object target) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				AndroidView annotation = field.getAnnotation(AndroidView.class);
				if (annotation == null) {
					continue;
				}
				int id = annotation.value() != 0 ? annotation.value() : root.getResources().getIdentifier(
						field.getName(), "id", root.getContext().getPackageName());
				View view = id == 0 ? null : root.findViewById(id);
				if (!field.getType().isInstance(view)) {
					throw new AndroidAutowireException("No view of type " + field.getType().getName() + " for field "
							+ field.getName());
				}
				try {
					field.setAccessible(true);
					field.set(target, view);
				} catch (IllegalAccessException e) {
					throw new AndroidAutowireException(e.getMessage());
				}
			}
		}
	}
}
