/*
 * Reads every entity type from the JSON definition files under entities/ on the class path on the
 * first call, and keeps the result for all later calls. The platform's EntityMetadataCache instead
 * serves the entity metadata deployed to the platform. A definition file added or changed after
 * that first call is therefore never seen here.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EmailProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TelephoneProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.UserProp;
import kd.bos.exception.KDBizException;

/**
 * Stand-in for the host platform's EntityMetadataCache: serves every entity type by name. The types are read on
 * first use from the definition files {@code entities/*.json} found in every class-path root (folder or jar).
 */
public class EntityMetadataCache {

    private static final String FOLDER = "entities/";

    private static Map<String, MainEntityType> types;

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = types().get(name);
        if (type == null) {
            throw new KDBizException("实体" + name + "不存在。");
        }
        return type;
    }

    private static synchronized Map<String, MainEntityType> types() {
        if (types == null) {
            Map<String, MainEntityType> read = new HashMap<>();
            for (String text : definitions(FOLDER)) {
                MainEntityType type = mainType(JSON.parseObject(text));
                read.put(type.getName(), type);
            }
            types = read;
        }
        return types;
    }

    /**
     * The texts of the definition files ({@code *.json}) in a class-path folder, in folders and jars alike.
     *
     * @param folder the folder, like "entities/"
     */
    public static List<String> definitions(String folder) {
        List<String> texts = new ArrayList<>();
        try {
            Enumeration<URL> roots = EntityMetadataCache.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                            JarEntry entry = e.nextElement();
                            if (entry.getName().startsWith(folder) && entry.getName().endsWith(".json")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    texts.add(read(in));
                                }
                            }
                        }
                    }
                } else {
                    try (Stream<Path> files = Files.list(Paths.get(root.toURI()))) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            if (file.toString().endsWith(".json")) {
                                texts.add(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    private static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The entity type of a definition: its "name", "table", "appId", "displayName" and "properties".
     */
    public static MainEntityType mainType(JSONObject def) {
        List<DynamicProperty> properties = properties(def.getJSONArray("properties"));
        ISimpleProperty primaryKey = null;
        for (DynamicProperty property : properties) {
            if ("id".equals(property.getName())) {
                primaryKey = (ISimpleProperty) property;
            }
        }
        String name = def.getString("name");
        return new MainEntityType(name, def.getString("table"), primaryKey, properties, def.getString("appId"),
                displayName(def));
    }

    private static EntityType entryType(JSONObject def, boolean sub) {
        List<DynamicProperty> properties = new ArrayList<>();
        DynamicSimpleProperty primaryKey = new DynamicSimpleProperty("id", "FENTRYID", zhText("id"), Long.class);
        properties.add(primaryKey);
        properties.add(new DynamicSimpleProperty("seq", "FSEQ", zhText("seq"), Integer.class));
        properties.addAll(properties(def.getJSONArray("properties")));
        String name = def.getString("name");
        String table = def.getString("table");
        return sub ? new SubEntryType(name, table, primaryKey, properties)
                : new EntryType(name, table, primaryKey, properties);
    }

    private static List<DynamicProperty> properties(JSONArray defs) {
        List<DynamicProperty> properties = new ArrayList<>();
        for (int i = 0; defs != null && i < defs.size(); i++) {
            DynamicProperty property = property(defs.getJSONObject(i));
            property.setMustInput(defs.getJSONObject(i).getBooleanValue("mustInput"));
            properties.add(property);
        }
        return properties;
    }

    private static DynamicProperty property(JSONObject def) {
        String name = def.getString("name");
        String type = def.getString("type");
        String alias = def.containsKey("alias") ? def.getString("alias") : "F" + name.toUpperCase(Locale.ROOT);
        LocaleString displayName = displayName(def);
        switch (type) {
            case "id":
                return new DynamicSimpleProperty(name, def.containsKey("alias") ? alias : "FID", displayName,
                        "string".equals(def.getString("pkType")) ? String.class : Long.class);
            case "text":
                return new TextProp(name, alias, displayName);
            case "email":
                return new EmailProp(name, alias, displayName);
            case "telephone":
                return new TelephoneProp(name, alias, displayName);
            case "localetext":
                return new DynamicSimpleProperty(name, alias, displayName, OrmLocaleValue.class);
            case "boolean":
                return new DynamicSimpleProperty(name, alias, displayName, Boolean.class);
            case "int":
                return new DynamicSimpleProperty(name, alias, displayName, Integer.class);
            case "long":
                return new DynamicSimpleProperty(name, alias, displayName, Long.class);
            case "decimal":
                return new DecimalProp(name, alias, displayName, def.getIntValue("scale"), def.getString("controlProp"));
            case "amount":
                return new AmountProp(name, alias, displayName, def.getIntValue("scale"), def.getString("controlProp"));
            case "price":
                return new PriceProp(name, alias, displayName, def.getIntValue("scale"), def.getString("controlProp"));
            case "qty":
                return new QtyProp(name, alias, displayName, def.getIntValue("scale"), def.getString("controlProp"));
            case "datetime":
                return new DateTimeProp(name, alias, displayName);
            case "date":
                return new DateProp(name, alias, displayName);
            case "time":
                return new TimeProp(name, alias, displayName);
            case "basedata":
                return new BasedataProp(name, alias, displayName, def.getString("baseEntity"));
            case "user":
                return new UserProp(name, alias, displayName);
            case "org":
                return new OrgProp(name, alias, displayName, def.getString("orgFunc"));
            case "mulbasedata":
                return new MulBasedataProp(name, alias, displayName, def.getString("baseEntity"),
                        def.getString("orgFunc"));
            case "combo":
                List<ValueMapItem> items = new ArrayList<>();
                JSONArray itemDefs = def.getJSONArray("items");
                for (int i = 0; itemDefs != null && i < itemDefs.size(); i++) {
                    JSONObject item = itemDefs.getJSONObject(i);
                    items.add(new ValueMapItem(item.getString("value"), zhText(item.getString("name"))));
                }
                return new ComboProp(name, alias, displayName, items);
            case "entry":
                return new EntryProp(name, def.getString("table"), displayName, entryType(def, false));
            case "subentry":
                return new SubEntryProp(name, def.getString("table"), displayName, entryType(def, true));
            default:
                throw new KDBizException("字段" + name + "的类型" + type + "未知。");
        }
    }

    private static LocaleString displayName(JSONObject def) {
        String text = def.getString("displayName");
        return zhText(text == null ? def.getString("name") : text);
    }

    private static LocaleString zhText(String text) {
        LocaleString value = new LocaleString();
        value.setItem("zh_CN", text);
        return value;
    }
}
