package com.renvifen.core.ads.config;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Builds dynamic proxies for getter-only config interfaces. Values come from layers of JSON
 * objects, converted to each getter's return type.
 */
class AdConfigFactory {
    private static final HashSet<Class<?>> verifiedConfigInterfaces = new HashSet<Class<?>>();

    private AdConfigFactory() {
    }

    /**
     * Sources are listed lowest priority first: each import in "*" order, then the main
     * configuration's object. Lookups walk from the end. Example: imports a and b set "n" to 1 and
     * 2, and the main object lacks "n"; getN returns 2. If the main object is missing, this is
     * only logged, and the proxy serves imports, defaults or null fallbacks.
     */
    public static <T> T createConfigObject(Class<T> configClass, @NotNull JSONObject itemProperties, @Nullable JSONObject[] fallbackProperties) {
        verifyProxyClass(configClass);

        String configName = getConfigName(configClass);
        // Now we'll get all of the JSON values for the getters and return
        // values for this config object. We need to start with the lowest
        // level JSON object first, and overwrite higher level JSON objects on
        // top. This supports precedence, with the root JSON object always
        // being the highest priority.
        List<JSONObject> configSources = new ArrayList<JSONObject>();

        // First add any lower priority JSON objects
        addConfigurationSources(fallbackProperties, configName, configSources);

        // Now add the main root json object for this config name
        try {
            configSources.add(itemProperties.getJSONObject(configName));
        } catch (JSONException e) {
            Timber.w("Could not find config json object for %s in %s", configName, itemProperties);
        }

        return AdConfigFactory.newProxyInstance(configClass,
                new ConfigObjectProxy(configClass, configSources));
    }

    /**
     * A null array means no imports. Imports without an object for this config name are skipped.
     */
    private static void addConfigurationSources(JSONObject[] fallbackProperties, String configName, List<JSONObject> configSources) {
        if (fallbackProperties != null) {
            for (JSONObject property : fallbackProperties) {
                JSONObject fallbackObj = null;
                try {
                    fallbackObj = property.getJSONObject(configName);
                } catch (JSONException e) {
                    // This imported config has no object for the config name; skip it.
                }
                if (fallbackObj != null) {
                    configSources.add(fallbackObj);
                }
            }
        }
    }

    /**
     * Simplifies calling {@link Proxy#newProxyInstance(java.lang.ClassLoader, java.lang.Class[],
     * java.lang.reflect.InvocationHandler)} by creating an array for interfaces, and handling lack
     * of generic casting and generic array creation.
     *
     * @param interfaceClazz Interface class to implement.
     * @param invocationHandler Handler to receive method calls.
     * @return Instance of T backed by the passed handler.
     */
    @SuppressWarnings("unchecked")
    private static <T> T newProxyInstance(Class<T> interfaceClazz, InvocationHandler invocationHandler) {
        Class<?>[] interfaces = {interfaceClazz};
        return (T) Proxy.newProxyInstance(interfaceClazz.getClassLoader(), interfaces, invocationHandler);
    }

    /**
     * By default the config name is derived from the class name. However, if a
     * {@link ConfigName} annotation is provided at the type level, then its
     * value will be used instead.
     *
     * @param configClass Config class, annotated or not.
     * @param <T> Class reference type.
     * @return The real name to use for this config.
     */
    private static <T> String getConfigName(Class<T> configClass) {

        String configName = configClass.getSimpleName();

        boolean overrideConfigName = configClass.isAnnotationPresent(ConfigName.class);
        if (overrideConfigName) {
            ConfigName configNameAnn = configClass.getAnnotation(ConfigName.class);
            configName = configNameAnn.value();
        }

        // A whitespace-only annotation value passes this check, but verifyProxyClass runs first
        // and rejects it.
        if (TextUtils.isEmpty(configName)) {
            throw new IllegalStateException("Config name for " + configClass + " is invalid");
        }

        return configName;
    }

    /**
     * Synchronized so the shared HashSet is never touched by two threads at once. verifyProxyClass
     * itself is not synchronized, so two threads may run the same checks twice; the outcome is the
     * same.
     */
    private static synchronized <T> boolean hasClassBeenVerified(Class<T> configClass) {
        return verifiedConfigInterfaces.contains(configClass);
    }

    private static synchronized <T> void recordClassHasBeenVerified(Class<T> configClass) {
        verifiedConfigInterfaces.add(configClass);
    }

    private static <T> void verifyProxyClass(Class<T> configClass) {
        // We cache which configClass interfaces have already been verified,
        // so that we don't have to potentially do this many times per
        // app session, since it won't change.
        if (hasClassBeenVerified(configClass)) {
            return;
        }

        // First, ensure this is an interface, because it needs to be one for
        // the Factory to know what to do.
        if (!configClass.isInterface()) {
            throw new IllegalStateException("Can only wrap interfaces, not class: " + configClass.getName());
        }

        // Second, if it's annotated at the type level, ensure that the name
        // is not blank
        boolean overrideConfigName = configClass.isAnnotationPresent(ConfigName.class);
        if (overrideConfigName) {
            ConfigName configNameAnn = configClass.getAnnotation(ConfigName.class);
            String configName = configNameAnn.value();

            if (TextUtils.isEmpty(configName) || TextUtils.isEmpty(configName.trim())) {
                throw new IllegalStateException("Config name cannot be null: " + configClass);
            }
        }

        // For an interface this includes public methods inherited from superinterfaces.
        Method[] methods = configClass.getMethods();

        // Verify that each method looks like a getter: it takes no parameters,
        // doesn't return void, and either has a non-empty KeyName or is named
        // "get" followed by more characters.
        for (Method method : methods) {
            String methodName = method.getName();
            int parameterCount = method.getParameterTypes().length;
            Class<?> returnType = method.getReturnType();
            boolean hasPropertyNameOverride = method.isAnnotationPresent(KeyName.class);

            // Example: getNumSeconds() passes, while get(), isEnabled() and setX(int) fail. A
            // @KeyName with a non-empty value waives only the naming rule; the method must still
            // take no arguments and return a value.
            if (parameterCount != 0 || returnType == Void.TYPE ||
                    (hasPropertyNameOverride ? TextUtils.isEmpty(method.getAnnotation(KeyName.class).value()) : (!methodName.startsWith("get") || methodName.length() <= 3))) {
                throw new IllegalStateException("Factory can't proxy method: " + method.toString() + ". It must look like a getter");
            }
        }

        // So this class has been verified, and it's now safe to record that fact.
        recordClassHasBeenVerified(configClass);
    }

    /**
     * Convert a camel case name like "NumSeconds" to "num_seconds".
     */
    private static String convertCamelCaseToLowercaseWithUnderscores(String methodName) {
        // Splits only where a lowercase letter meets an uppercase one. "NumSeconds" becomes
        // "num_seconds" and "AdURL" becomes "ad_url". "URLPath" becomes "urlpath" and "Retry2X"
        // becomes "retry2x".
        return methodName.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.US);
    }

    private static <T> List<T> createList(JSONArray jsonPropertyValues, Class<T> itemType) {
        return new ConfigList<T>(jsonPropertyValues, itemType);
    }

    @SuppressWarnings("unchecked")
    private static <U> U coerceValueToExpectedType(Object value, Class<U> expectedType, ParameterizedType expectedTypeAsParameterizedType) {
        U coercedObject;

        if (value == null) {
            coercedObject = coerceNullValue(expectedType);
        } else {
            Class<?> valueType = value.getClass();

            // If the value is already whatever the caller is looking for,
            // then nothing is necessary; we're done.
            if (expectedType.isAssignableFrom(valueType)) {
                coercedObject = (U) value;
            } else if (expectedType.isPrimitive()) {
                // Numbers are converted to the getter's wrapper type; the proxy unboxes it for a
                // primitive getter.
                coercedObject = (U) value;
                if (value instanceof String) {
                    coercedObject = (U) coercePrimitiveFromString(value, expectedType);
                } else if (value instanceof Number) {
                    coercedObject = (U) coercePrimitiveFromNumber((Number) value, expectedType);
                }
            } else if (Iterable.class.equals(expectedType) || Collection.class.equals(expectedType) || List.class.equals(expectedType)) {
                if (expectedTypeAsParameterizedType == null) {
                    throw new IllegalStateException("can't infer generic type of: " + expectedType.toString());
                }
                Type[] types = expectedTypeAsParameterizedType.getActualTypeArguments();
                // List<String> passes. List<List<String>> is rejected because its type argument is
                // a ParameterizedType, not a Class.
                if (types == null || types.length != 1 || !(types[0] instanceof Class)) {
                    // This only works on collections with exactly one generic type parameter.
                    throw new IllegalStateException("Expect collection properties to be of a type with exactly one generic parameter.");
                }
                Class<?> type = (Class<?>) types[0];
                if (JSONArray.class.isAssignableFrom(valueType)) {
                    // The list wraps the JSONArray and converts each element every time it is
                    // read.
                    coercedObject = (U) createList((JSONArray) value, type);
                } else {
                    throw new IllegalStateException("Can't create Collection from " + valueType.getName());
                }
            } else if (String.class.equals(expectedType)) {
                // A String getter reaches this branch only when the value is not already a String.
                // Booleans, objects and arrays end in the exception.
                coercedObject = null;
                // JSON numbers may come back as any Number type. String.valueOf does not depend on
                // the locale, so 1.5 becomes "1.5".
                if (Number.class.isAssignableFrom(valueType)) {
                    coercedObject = (U) String.valueOf(value);
                }
                if (coercedObject == null) {
                    throw new IllegalStateException("Can't convert type" + valueType.getName() + " to " + expectedType.getName());
                }
            } else {
                throw new IllegalStateException("Can't convert type" + valueType.getName() + " to " + expectedType.getName());
            }
        }

        return coercedObject;
    }

    @SuppressWarnings("unchecked")
    private static <U> U coerceNullValue(Class<U> expectedType) {
        // JSON that lacks the key gives false, '\0', a zero of the matching type for other
        // primitives, or an empty ArrayList for List. Every other reference type gets null.
        if (Boolean.TYPE.equals(expectedType)) {
            return (U) Boolean.valueOf(false);
        } else if (Character.TYPE.equals(expectedType)) {
            return (U) Character.valueOf('\0');
        } else if (expectedType.isPrimitive()) {
            // All other primitives are numeric types.
            return (U) coercePrimitiveFromNumber(Integer.valueOf(0), expectedType);
        } else if (List.class.equals(expectedType)) {
            return (U) new ArrayList<Object>();
        }

        // null the rest
        return null;
    }

    /**
     * Boolean, char and every numeric primitive are parsed. parseBoolean yields false for anything
     * but "true", ignoring case. charAt(0) throws on "", and a bad number throws
     * NumberFormatException to the getter's caller.
     */
    private static <U> Object coercePrimitiveFromString(Object value, Class<U> expectedType) {
        if (Boolean.TYPE.equals(expectedType)) {
            return Boolean.parseBoolean(String.valueOf(value));
        } else if (Character.TYPE.equals(expectedType)) {
            return String.valueOf(value).charAt(0);
        } else if (Double.TYPE.equals(expectedType)) {
            return Double.parseDouble(String.valueOf(value));
        } else if (Float.TYPE.equals(expectedType)) {
            return Float.parseFloat(String.valueOf(value));
        } else if (Integer.TYPE.equals(expectedType)) {
            return Integer.parseInt(String.valueOf(value));
        } else if (Long.TYPE.equals(expectedType)) {
            return Long.parseLong(String.valueOf(value));
        } else if (Short.TYPE.equals(expectedType)) {
            return Short.parseShort(String.valueOf(value));
        } else if (Byte.TYPE.equals(expectedType)) {
            return Byte.parseByte(String.valueOf(value));
        }

        return value;
    }

    private static Object coercePrimitiveFromNumber(Number number, Class<?> expectedType) {
        if (Double.TYPE.equals(expectedType)) {
            return number.doubleValue();
        } else if (Float.TYPE.equals(expectedType)) {
            return number.floatValue();
        } else if (Long.TYPE.equals(expectedType)) {
            return number.longValue();
        } else if (Integer.TYPE.equals(expectedType)) {
            return number.intValue();
        } else if (Short.TYPE.equals(expectedType)) {
            return number.shortValue();
        } else if (Byte.TYPE.equals(expectedType)) {
            return number.byteValue();
        }
        return number;
    }

    private static final class ConfigObjectProxy implements InvocationHandler {
        private final Class<?> configClass;
        private final List<JSONObject> configSources;

        public ConfigObjectProxy(Class<?> configClass, @NotNull List<JSONObject> configSources) {
            this.configClass = configClass;
            this.configSources = configSources;
        }

        @Override
        public String toString() {
            return String.format("%s => %s", configClass.getSimpleName(), configSources);
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Methods declared on Object, such as toString, reach invoke with Object as their
            // declaring class and are answered by this handler.
            if (!method.getDeclaringClass().isInterface()) {
                if (Object.class.equals(method.getDeclaringClass())) {
                    return invokeObjectMethod(proxy, method, args);
                }
                return throwUnexpectedMethodSignature(method);
            }

            String methodName = method.getName();
            int parameterCount = method.getParameterTypes().length;
            KeyName keyNameOverride = method.getAnnotation(KeyName.class);

            // Verification guarantees any method without @KeyName starts with "get" and has more
            // characters after it.
            String methodNameWithoutGetPart = keyNameOverride != null ? methodName : methodName.substring(3);

            String key = keyNameOverride != null ? keyNameOverride.value() :
                    AdConfigFactory.convertCamelCaseToLowercaseWithUnderscores(methodNameWithoutGetPart);

            if (parameterCount == 0) {
                Object value = null;
                // Start from the back of the list, looking for the first value
                // that sets the config key to a value. Then return
                // that one for this configuration.
                for (int i = configSources.size() - 1; i >= 0; i--) {
                    JSONObject fallbackState = configSources.get(i);
                    if (fallbackState.has(key)) {
                        value = fallbackState.opt(key);
                        break;
                    }
                }

                Class<?> expectedType = method.getReturnType();

                Type genericType = method.getGenericReturnType();
                ParameterizedType genericHint = null;
                if (genericType instanceof ParameterizedType) {
                    genericHint = (ParameterizedType) genericType;
                }

                // A default applies only when no source has the key. Its value goes through the
                // same conversion as JSON values.
                if (value == null && method.isAnnotationPresent(Default.class)) {
                    Default defaultAnn = method.getAnnotation(Default.class);
                    value = defaultAnn.value();
                }

                return AdConfigFactory.coerceValueToExpectedType(value, expectedType, genericHint);
            }

            return throwUnexpectedMethodSignature(method);
        }

        private Object invokeObjectMethod(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if ("equals".equals(name)) {
                return proxy == args[0];
            } else if ("hashCode".equals(name)) {
                return System.identityHashCode(proxy);
            } else if ("toString".equals(name)) {
                return toString();
            }
            return throwUnexpectedMethodSignature(method);
        }

        protected final Object throwUnexpectedMethodSignature(Method method) {
            throw new IllegalStateException(getClass().getName() + " got an unexpected method signature: " + method.toString());
        }
    }

    /**
     * Read-only List view over a JSONArray. Every mutator here throws
     * UnsupportedOperationException. Equality and hash defer to the wrapped JSONArray.
     */
    private static final class ConfigList<T> extends AbstractList<T> {

        private final JSONArray state;
        private final Class<?> itemType;

        public ConfigList(JSONArray state, Class<?> itemType) {
            this.state = state;
            this.itemType = itemType;
        }

        @Override
        public void add(int location, T object) {
            throw new UnsupportedOperationException("Adding items is not supported.");
        }

        @Override
        public T set(int location, T object) {
            throw new UnsupportedOperationException("Setting items is not supported.");
        }

        @Override
        public int hashCode() {
            return state.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else if (this == obj) {
                return true;
            } else if (getClass() != obj.getClass()) {
                return false;
            }
            @SuppressWarnings("unchecked")
            ConfigList<T> other = (ConfigList<T>) obj;
            return this.state.equals(other.state);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get(int location) {
            checkIndex(location);
            Object value = this.state.opt(location);
            // No generic hint is passed, so elements that are themselves lists can't be converted
            // and throw.
            return (T) coerceValueToExpectedType(value, this.itemType, null);
        }

        @Override
        public int size() {
            return this.state.length();
        }

        /**
         * @see java.util.List#clear()
         */
        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeAll(@NotNull Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean retainAll(@NotNull Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        private void checkIndex(int index) {
            // opt returns null out of range instead of throwing. Without this check, a bad index
            // would quietly become a null-based default.
            if (index < 0 || index >= this.state.length()) {
                throw new IndexOutOfBoundsException();
            }
        }
    }
}
