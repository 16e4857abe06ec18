package com.norridex.cumulus.host;

import static org.junit.Assert.assertEquals;

import com.norridex.common.utils.metadatatemplates.MetadataTemplateEngine;
import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiRecordItemCollection;
import com.norridex.cumulus.Server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules 001's MetadataTemplateEngine fills records by (the Record Template Filler's step for
 * each record) that the job tests' template does not use, with templates added to a copy of the
 * sample's preferences seed.
 */
public class MetadataTemplateEngineTest {

    private static final String NAME = "{b26fcb4d-4183-5f87-b87f-2017a664dc65}";
    private static final String NOTES = "{a03c7989-4c0d-5917-a84d-2d4e63d01513}";
    private static final String COPYRIGHT = "{afb25a47-e862-54fb-8229-fb758717a5f7}";
    private static final String TITLE = "{8550dde5-06eb-50ac-9713-6bbf4621b0c5}";          // formula, not editable
    private static final String DATA_SIZE = "{ac0a51d2-a148-52fd-a613-81b53b629ade}";      // not editable

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Server server;
    private static Catalog catalog;

    @BeforeClass
    public static void openServer() throws Exception {
        HostSetup setup = new HostSetup(new File("target"), tmp.newFolder());
        File data = setup.prepareData(new File("../data"));
        Files.write(new File(data, "preferences.txt").toPath(), ("\n"
                + "template \"Append prepend\"\n"
                + "entry " + NOTES + " fill=append string=\" (x)\"\n"
                + "entry " + COPYRIGHT + " fill=prepend string=\"(y) \"\n"
                + "template \"Add remove clear\"\n"
                + "entry " + NAME + " fill=add string=\"added\"\n"
                + "entry " + NOTES + " fill=remove string=\"removed\"\n"
                + "entry " + COPYRIGHT + " fill=clear\n"
                + "template \"Not editable\"\n"
                + "entry " + TITLE + " fill=clear\n"
                + "entry " + DATA_SIZE + " fill=replace int=1\n"
                + "entry " + NOTES + " fill=replace string=\"editable\"\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        setup.setSystemProperties();
        Cumulus.CumulusStart();
        server = HostSetup.openServer();
        catalog = HostSetup.openCatalogs(server).get(0);
    }

    @Test
    public void prependAppendToNothingAndTheListModesOnAStringField() throws Exception {
        fill("Append prepend", 4);              // no notes yet: the appended text alone
        assertEquals(" (x)|(y) unknown", strings(4, NOTES, COPYRIGHT));
        fill("Add remove clear", 2);            // add and remove are for string lists: a string is left as it is
        assertEquals("Forest Walk|Morning mist|null", strings(2, NAME, NOTES, COPYRIGHT));
    }

    @Test
    public void aFieldTheUserMayNotEditIsLeftAlone() throws Exception {
        fill("Not editable", 3);
        assertEquals("Harbour Morning (Boat at anchor)|editable", strings(3, TITLE, NOTES));
        assertEquals(901, record(3).getIntValue(new GUID(DATA_SIZE)));
    }

    private static void fill(String template, int record) throws Exception {
        new MetadataTemplateEngine(new MetadataTemplateManager(server.getCumulusSession()).getTemplate(template))
                .processItem(record(record));
    }

    private static Item record(int id) {
        MultiRecordItemCollection records = server.newMultiRecordItemCollection();
        records.addItemCollection(catalog.newRecordItemCollection(true));
        return records.getItemByID(new ItemIdentifier(catalog.getID(), id));
    }

    private static String strings(int id, String... fields) {
        Item item = record(id);
        StringBuilder values = new StringBuilder();
        for (String field : fields) {
            GUID guid = new GUID(field);
            values.append(values.length() > 0 ? "|" : "").append(item.hasValue(guid) ? item.getStringValue(guid) : null);
        }
        return values.toString();
    }
}
