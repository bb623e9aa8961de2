package kd.bos.dataentity.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.stub.store.OrmBeanType;

/**
 * Stand-in for the host platform's OrmUtils: builds (once per class) the data entity type of an ORM bean from its
 * annotations: {@link DataEntityTypeAttribute} on the class (name, table), {@link SimplePropertyAttribute} on the
 * getters of getter/setter pairs (primary key, column; the column defaults to "F" + upper-case name).
 */
public class OrmUtils {

    private static final Map<Class<?>, IDataEntityType> TYPES = new ConcurrentHashMap<>();

    private OrmUtils() {
    }

    public static IDataEntityType getDataEntityType(Class<?> beanClass) {
        return TYPES.computeIfAbsent(beanClass, OrmUtils::build);
    }

    private static IDataEntityType build(Class<?> beanClass) {
        List<DynamicSimpleProperty> properties = new ArrayList<>();
        Map<String, Method> getters = new HashMap<>();
        DynamicSimpleProperty primaryKey = null;
        for (Method getter : beanClass.getMethods()) {
            SimplePropertyAttribute attribute = getter.getAnnotation(SimplePropertyAttribute.class);
            String methodName = getter.getName();
            int prefix = methodName.startsWith("get") ? 3 : methodName.startsWith("is") ? 2 : 0;
            if (attribute == null || prefix == 0 || getter.getParameterCount() != 0
                    || !hasSetter(beanClass, "set" + methodName.substring(prefix))) {
                continue;
            }
            String name = Character.toLowerCase(methodName.charAt(prefix)) + methodName.substring(prefix + 1);
            String alias = attribute.alias().isEmpty() ? "F" + name.toUpperCase(Locale.ROOT) : attribute.alias();
            LocaleString displayName = new LocaleString();
            displayName.setItem("zh_CN", name);
            DynamicSimpleProperty property = new DynamicSimpleProperty(name, alias, displayName, getter.getReturnType());
            properties.add(property);
            getters.put(name, getter);
            if (attribute.isPrimaryKey()) {
                primaryKey = property;
            }
        }
        DataEntityTypeAttribute typeAttribute = beanClass.getAnnotation(DataEntityTypeAttribute.class);
        String name = typeAttribute == null || typeAttribute.name().isEmpty() ? beanClass.getSimpleName()
                : typeAttribute.name();
        return new OrmBeanType(name, typeAttribute == null ? "" : typeAttribute.tableName(), primaryKey, properties,
                getters);
    }

    private static boolean hasSetter(Class<?> beanClass, String setterName) {
        for (Method method : beanClass.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterCount() == 1) {
                return true;
            }
        }
        return false;
    }
}
