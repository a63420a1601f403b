package com.ea.gp.nbalivecompanion.managers;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ListenerManager maintains a map of all the objects waiting to be notified when an event occurs
 *
 * The type of the registered objects should by typed by the child class by using that class
 * as the generic argument.
 */
public abstract class ListenerManager<I> {

    /**
     *  Map of all the listener being tracked.  Each listener is an entry in the {@param listenerMap} and
     *  is stored with the key of the interface it wants to get the notification callbacks for
     */
    protected Map<String, ArrayList> listenerMap = new HashMap<>();
    private static final String TAG = ListenerManager.class.getName();

    /**
     * {@link #initializeListenerMap()} used to setup the {@param listenerMap} for all the Listener interfaces
     * Subclasses should implemented populating the {@param listenerMap} with the keyed {@param ArrayList} for all
     * Listener interfaces
     */
    public abstract void initializeListenerMap();

    private void throwRuntimeException(String message) {
        throw new RuntimeException(message);
    }

    /**
     * {@link #addListener(T, Class<T>)} add an instance of the provided class to the
     * {@param Arraylist} keyed bt the provided interface {@param T}
     * @param listener A specific type that subclasses {@param I}
     * @param listenerType the class of the listener type (necessary due to type erasure), that should be notified
     */
    public <T extends I> void addListener(T listener, Class<T> listenerType) {
        // Lists are keyed by the interface's fully qualified name. An interface with no list from
        // initializeListenerMap is silently ignored here.
        ArrayList listeners = listenerMap.get(listenerType.getName());
        // Duplicates, judged by equals, are not added again, so each listener is notified once per
        // call.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * {@link #removeListener(T, Class<T>)} removes the provided listener from the
     * {@param Arraylist} keyed by the provided interface type {@param T}
     * @param listener the listener to be removed
     * @param listenerType the class of the listener type (necessary due to type erasure), that should be notified
     */
    public <T extends I> void removeListener(T listener, Class<T> listenerType) {
        // Removing a listener that isn't registered, or whose type has no list, does nothing.
        ArrayList listeners = listenerMap.get(listenerType.getName());
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * {@link #notifyListener(Class<T>, String)} calls the provided {@param methodName} on all listeners
     * mapped to the provided interface {@param T}
     * @param listenerType the class of the listener type (necessary due to type erasure), that should be notified
     * @param methodName A specific method defined as a public method of the interface {@param T}
     */
    public <T extends I> void notifyListener(Class<T> listenerType, String methodName) {
        // The empty Parameter array selects the Parameter overload rather than the String varargs
        // one.
        notifyListener(listenerType, methodName, /* no params */ new ListenerManager.Parameter[] {});
    }

    /**
     * {@link #notifyListener(Class<T>, String, String...)} calls the provided {@param methodName} on all listeners
     * mapped to the provided interface {@param T}.  This call will automatically create {@link Parameter<String>}
     * wrappers around the provided {@param vararg params} so they can be used in the reflection method call
     * @param listenerType the class of the listener type (necessary due to type erasure), that should be notified
     * @param methodName A specific method defined as a public method of the interface {@param T}
     */
    public <T extends I> void notifyListener(Class<T> listenerType, String methodName, String... params) {
        // A raw array is needed here because Java can't create an array of the generic inner type
        // Parameter<String>.
        Parameter<String>[] arguments = new ListenerManager.Parameter[params.length];

        for (int i = 0; i < arguments.length; i++) {
            // Every argument is declared as String.class, so the target method must take exactly
            // this many String parameters.
            arguments[i] = new Parameter<String>(params[i], String.class) {};
        }

        notifyListener(listenerType, methodName, arguments);
    }

    /**
     * {@link #notifyListener(Class<T>, String, String...)}
     * @param listenerType the class of the listener type (necessary due to type erasure), that should be notified
     * @param methodName A specific method defined as a public method of the interface {@param T}
     */
    public <T extends I> void notifyListener(Class<T> listenerType, String methodName, Parameter<?>... params) {
        ArrayList listeners = listenerMap.get(listenerType.getName());
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        // getDeclaredMethod matches parameter types exactly, and only among methods declared on
        // listenerType itself. A method taking Object or a primitive, or one inherited from a
        // super-interface, is not found.
        Class[] parameterTypes = new Class[params.length];
        Object[] parameters = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Parameter currentArg = params[i];
            parameterTypes[i] = currentArg.getType();
            parameters[i] = currentArg.getParam();
        }

        // The live list is read by index, so a listener added during a callback is reached in this
        // same pass.
        for (int i = 0; i < listeners.size(); i++) {
            Object listener = listeners.get(i);
            try {
                // Any reflection failure is turned into a RuntimeException, which stops
                // notification of the remaining listeners.
                Method method = listenerType.getDeclaredMethod(methodName, parameterTypes);
                method.invoke(listener, parameters);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                String message = "No Such Method " + e.getMessage();
                Log.e(TAG, message);
                throwRuntimeException(message);
            } catch (IllegalAccessException e) {
                String message = "IllegalAccessException " + e.getMessage();
                Log.e(TAG, message);
                throwRuntimeException(message);
            } catch (InvocationTargetException e) {
                String message = "InvocationTargetException " + e.getTargetException().getMessage();
                Log.e(TAG, message);
                // The listener's own exception is rethrown as the cause, so its stack trace is
                // kept.
                throw new RuntimeException(e.getTargetException());
            }
        }
    }

    /**
     * {@link Parameter<T>} is a utility class for wrapping a method parameter and {@value param}
     * and providing the {@link Class<T>} type info for use in reflection method invocation
     *
     * Parameter method invocations will be passed into reflection as passed into the {@invoke} call on the provided {@link Method}
     * @param <T> The type for the param to be used in reflection method invocation
     */
    public static class Parameter<T> {
        private final T param;
        private final Class<T> clazz;

        public Parameter(T param, Class<T> clazz) {
            this.param = param;
            this.clazz = clazz;
        }

        public T getParam() { return param; }
        public Class<T> getType() { return clazz; }
    }
}
