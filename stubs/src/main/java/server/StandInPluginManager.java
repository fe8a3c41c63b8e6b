// Stand-in server for building and testing this plug-in against the Bukkit API; not the real server.
package server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class StandInPluginManager implements PluginManager {
    private final Logger log;
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public StandInPluginManager(Logger log) {
        this.log = log;
    }

    private static final class Registration {
        final Listener listener;
        final Plugin plugin;
        final Method method;
        final Class<?> eventType;
        final EventHandler handler;

        Registration(Listener listener, Plugin plugin, Method method, EventHandler handler) {
            this.listener = listener;
            this.plugin = plugin;
            this.method = method;
            // A handler method with no parameters fails here with an index error, while Bukkit
            // logs an invalid handler signature and skips that method.
            this.eventType = method.getParameterTypes()[0];
            this.handler = handler;
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>();
        for (Method m : listener.getClass().getMethods()) {
            methods.add(m);
        }
        for (Method m : listener.getClass().getDeclaredMethods()) {
            methods.add(m);
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            method.setAccessible(true);
            registrations.add(new Registration(listener, plugin, method, handler));
        }
    }

    @Override
    public void callEvent(Event event) {
        List<Registration> matching = new ArrayList<>();
        for (Registration r : registrations) {
            // Matching by assignability lets a handler for a supertype receive every subtype,
            // whereas Bukkit dispatches through the handler list of the event's own class.
            if (r.eventType.isAssignableFrom(event.getClass())) {
                matching.add(r);
            }
        }
        matching.sort(Comparator.comparing(r -> r.handler.priority()));
        for (Registration r : matching) {
            if (r.handler.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (ReflectiveOperationException e) {
                log.log(Level.SEVERE, "A listener of " + r.plugin.getName() + " failed on " + event.getEventName(),
                        e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
    }
}
