package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.service.ServiceFactory;

/**
 * Stand-in for the host platform's DispatchServiceHelper: calls a registered service in this JVM (one
 * process serves every app, so the app number only names the caller's route). The service comes from
 * {@link ServiceFactory}'s registry; the public method with the given name and argument count is
 * called by reflection, arguments converted to its parameter types where needed (numbers and texts
 * into each other's forms). An exception thrown by the service reaches the caller as it is.
 */
public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        Object[] values = args == null ? new Object[0] : args;
        Object service = ServiceFactory.getService(serviceName);
        List<Method> candidates = new ArrayList<>();
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == values.length) {
                candidates.add(method);
            }
        }
        if (candidates.isEmpty()) {
            throw new IllegalStateException("service " + serviceName + " (app " + appId + ") has no method "
                    + methodName + " with " + values.length + " arguments");
        }
        Method method = candidates.get(0);
        for (Method candidate : candidates) {
            if (accepts(candidate.getParameterTypes(), values)) {
                method = candidate;
                break;
            }
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] converted = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            converted[i] = convert(values[i], types[i]);
        }
        try {
            return method.invoke(service, converted);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] values) {
        for (int i = 0; i < types.length; i++) {
            if (values[i] != null && !wrap(types[i]).isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    private static Object convert(Object value, Class<?> type) {
        Class<?> target = wrap(type);
        if (value == null || target.isInstance(value)) {
            return value;
        }
        if (target == String.class) {
            return String.valueOf(value);
        }
        String text = value.toString().trim();
        if (Number.class.isAssignableFrom(target) && (value instanceof Number || value instanceof String)) {
            BigDecimal number = new BigDecimal(text);
            if (target == Long.class) {
                return number.longValueExact();
            } else if (target == Integer.class) {
                return number.intValueExact();
            } else if (target == Short.class) {
                return number.shortValueExact();
            } else if (target == Double.class) {
                return number.doubleValue();
            } else if (target == Float.class) {
                return number.floatValue();
            } else if (target == BigDecimal.class) {
                return number;
            }
        }
        if (target == Boolean.class && value instanceof String) {
            return Boolean.valueOf(text);
        }
        throw new IllegalArgumentException("cannot pass " + value.getClass().getName() + " as " + type.getName());
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == long.class) {
            return Long.class;
        } else if (type == int.class) {
            return Integer.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
