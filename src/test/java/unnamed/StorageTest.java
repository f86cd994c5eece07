package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest {
    @BeforeClass
    public static void emulator() throws Exception {
        Emulator.start();
    }

    @Test
    public void contactRecordRoundTrip() throws Exception {
        ContactRecord r = new ContactRecord(new ByteArrayInputStream(new byte[] {0}));
        r.name = "Ann \u00e9";
        r.title = "Captain";
        r.level = 7;
        r.score = (short) 40000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        r.writeTo(out);
        ContactRecord back = new ContactRecord(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Ann \u00e9", back.name);
        assertEquals("Captain", back.title);
        assertEquals(7, back.level);
        assertEquals((short) 40000, back.score);
    }

    @Test
    public void propertyMapParsesGetFriendsReply() {
        String reply = "{\"ret\":0,\"hash\":\"r3\",\"retry_interval\":-5,\"template\":\"a \\\"b\\\"\\n\\u00e9\","
                + "\"friends\":[{\"pin\":\"bob\",\"nick\":\"Bob\"},{\"pin\":\"cy\",\"nick\":null}],\"ok\":true,"
                + "\"big\":12345678901}";
        PropertyMap map = new PropertyMap(reply);
        assertEquals(0, PropertyMap.toInt(map.get("ret")));
        assertEquals(-5, PropertyMap.toInt(map.get("retry_interval")));
        assertEquals("a \"b\"\n\u00e9", PropertyMap.toText(map.get("template")));
        PropertyMap friends = PropertyMap.toMap(map.get("friends"));
        assertEquals(2, friends.size());
        assertEquals("Bob", PropertyMap.toText(PropertyMap.toMap(friends.entry(0)).get("nick")));
        assertEquals(1, PropertyMap.toInt(map.get("ok")));
        String text = map.toString();
        assertEquals(text, new PropertyMap(text).toString());
        assertEquals("cy", PropertyMap.toText(PropertyMap.toMap(PropertyMap.toMap(new PropertyMap(text).get("friends")).entry(1)).get("pin")));
    }

    @Test
    public void malformedReplyGivesEmptyMap() {
        assertEquals(0, new PropertyMap("{\"ret\":0,\"added\":").size());
        assertEquals(0, new PropertyMap("<html>").size());
        assertEquals(0, new PropertyMap(null).size());
        assertEquals(0, new PropertyMap("").size());
    }

    @Test
    public void storesKeepValuesAcrossReopen() {
        String longKey = "FCH_0123456789012345678901234567890123456789";
        CacheStore.save(longKey, new byte[] {1, 2, 3});
        CacheStore.save(longKey, new byte[] {4, 5});
        assertArrayEquals(new byte[] {4, 5}, CacheStore.load(longKey));
        CacheStore.open(longKey).delete();
        assertNull(CacheStore.load(longKey));

        Preferences.put("HFCS", "1");
        Preferences.put("other", "x");
        Preferences.put("HFCS", "2");
        assertEquals("2", Preferences.get("HFCS", null));
        assertEquals("x", Preferences.get("other", null));
        assertEquals("d", Preferences.get("missing", "d"));
    }
}
