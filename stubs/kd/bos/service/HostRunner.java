// Stand-in for the platform's part in starting a service: creates the class as the platform does,
// then runs an upgrade service, or calls one public method with arguments from the command line.
// Usage: HostRunner <class> [<method> <arg>...]
package kd.bos.service;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public final class HostRunner {

    private static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

    private HostRunner() {
    }

    public static void main(String[] args) throws Exception {
        Object service = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        if (args.length == 1 && service instanceof IUpgradeService) {
            // The upgrade call here always gets the same fixed arguments, whereas the platform's
            // upgrade tool passes the version, iteration, database key and SQL script it actually
            // ran.
            UpgradeResult result =
                ((IUpgradeService)service).afterExecuteSqlWithResult("1.0", "1", "swc", "HostRunner");
            System.out.println("success: " + result.isSuccess());
            System.out.println("errorInfo: " + result.getErrorInfo());
            System.out.println("log: " + result.getLog());
            return;
        }
        int arity = args.length - 2;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(args[1]) && method.getParameterCount() == arity) {
                Object[] params = new Object[arity];
                for (int i = 0; i < arity; i++) {
                    params[i] = convert(args[i + 2], method.getParameterTypes()[i]);
                }
                Object result = method.invoke(service, params);
                System.out.println(method.getReturnType() == void.class ? "done" : JSON.writeValueAsString(result));
                return;
            }
        }
        throw new NoSuchMethodException(args[0] + "." + args[1] + " with " + arity + " arguments");
    }

    private static Object convert(String arg, Class<?> type) throws Exception {
        if (type == String.class) {
            return arg;
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        }
        Object value = JSON.readValue(arg, Object.class);
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>)value;
            map.replaceAll((key, item) -> item instanceof List && ((List<?>)item).stream().allMatch(Map.class::isInstance)
                ? ((List<?>)item).stream().map(HostRunner::dynamicObject).toArray() : item);
        }
        return value;
    }

    /** A JSON object as the platform hands it on; an array inside it becomes a DynamicObjectCollection. */
    private static DynamicObject dynamicObject(Object json) {
        DynamicObject object = new DynamicObject();
        ((Map<?, ?>)json).forEach((key, value) -> {
            if (value instanceof List) {
                DynamicObjectCollection collection = new DynamicObjectCollection();
                ((List<?>)value).forEach(item -> collection.add(dynamicObject(item)));
                object.set((String)key, collection);
            } else {
                object.set((String)key, value);
            }
        });
        return object;
    }
}
