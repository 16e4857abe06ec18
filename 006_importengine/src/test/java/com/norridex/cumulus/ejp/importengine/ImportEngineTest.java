/*
 * Tests ImportEngine against a private copy of the sample catalog. Each test writes a short UTF-8
 * file of delimited lines and maps its columns ({FIELD_n}) to fields with ImportRelations, marking
 * each one "=" as a matching condition or "into" as a value written with a fill mode. It then runs
 * the engine and queries the catalog to check the resulting records. Setup copies the sample data
 * to a fresh temporary folder before each test, so the imports never touch the source data.
 */
package com.norridex.cumulus.ejp.importengine;

import static org.junit.Assert.assertEquals;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.RecordItemCollection;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.constants.CombineMode;
import com.norridex.cumulus.ejp.importengine.datastore.ImportField;
import com.norridex.cumulus.ejp.importengine.datastore.ImportRelation;
import com.norridex.cumulus.ejp.importengine.datastore.ImportSet;
import com.norridex.cumulus.prefs.CatalogFieldEnumListValueContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The import engine's rules for record fields, on a copy of the sample catalog (stubs/data). */
public class ImportEngineTest {

    /**
     * The GUIDs must match the sample catalog's field definitions, because ImportField equality
     * uses only the GUID; the names are just for display.
     */
    private static final ImportField NAME = new ImportField(new GUID("{b26fcb4d-4183-5f87-b87f-2017a664dc65}"), "Record Name");
    private static final ImportField NOTES = new ImportField(new GUID("{a03c7989-4c0d-5917-a84d-2d4e63d01513}"), "Notes");
    private static final ImportField KEYWORDS = new ImportField(new GUID("{e814e742-4109-5729-b79b-137b9f0a88f9}"), "Keywords");
    private static final ImportField PRINT_WIDTH = new ImportField(new GUID("{5c9c1128-d292-548e-ab90-83a58ed547b8}"), "Print Width");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Catalog catalog;

    @Before
    public void openSampleCatalog() throws Exception {
        Path source = new File("../stubs/data").toPath();
        Path data = tmp.newFolder("data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file)) {
                    Files.createDirectories(data.resolve(source.relativize(file)).getParent());
                    Files.copy(file, data.resolve(source.relativize(file)));
                }
            }
        }
        System.setProperty("com.norridex.cumulus.server.data", data.toString());
        catalog = Server.openConnection(false, "localhost", "admin", "admin").openCatalog(1);
    }

    @Test
    public void anEqualsConditionUpdatesTheFoundRecordInsteadOfCreatingOne() throws Exception {
        // Column 0 is compared with Record Name to find the record, and column 1 replaces its
        // Notes.
        importFields("\t", false, "Forest Walk\tfog\n", condition(NAME, 0), into(NOTES, 1, ImportSet.FillMode.REPLACE));

        assertEquals("[fog]", notesOf("Forest Walk").toString());
        // The count stays at the catalog's four records, proving the matched record was updated
        // and no new one was made.
        assertEquals(4, records("").size());
    }

    @Test
    public void eachFillModePutsTheValueBeforeInPlaceOfOrAfterTheText() throws Exception {
        // The three imports work on the same record in turn, each building on the last: "Morning
        // mist" becomes "<Morning mist", then "<Morning mist>", then "new".
        importFields("\t", false, "Forest Walk\t<\n", condition(NAME, 0), into(NOTES, 1, ImportSet.FillMode.INSERT_BEFORE));
        assertEquals("[<Morning mist]", notesOf("Forest Walk").toString());

        importFields("\t", false, "Forest Walk\t>\n", condition(NAME, 0), into(NOTES, 1, ImportSet.FillMode.INSERT_AFTER));
        assertEquals("[<Morning mist>]", notesOf("Forest Walk").toString());

        importFields("\t", false, "Forest Walk\tnew\n", condition(NAME, 0), into(NOTES, 1, ImportSet.FillMode.REPLACE));
        assertEquals("[new]", notesOf("Forest Walk").toString());
    }

    @Test
    public void aQuotedFieldWithTheDelimiterInsideStaysOneColumn() throws Exception {
        // Inside quotes, a doubled quote stands for one quote and the comma does not split the
        // column, so the name stored is Dock "A", North.
        importFields(",", false, "\"Dock \"\"A\"\", North\",calm\n", into(NAME, 0, ImportSet.FillMode.REPLACE),
                into(NOTES, 1, ImportSet.FillMode.REPLACE));

        // records puts the name inside a quoted query, so each inner quote is passed with a
        // backslash in front.
        assertEquals("[calm]", notesOf("Dock \\\"A\\\", North").toString());
    }

    @Test
    public void skipFirstLineLeavesTheHeaderLineOut() throws Exception {
        // With no condition relation, each imported line creates a new record.
        importFields("\t", true, "Record Name\tNotes\nPier\tquiet\n", into(NAME, 0, ImportSet.FillMode.REPLACE),
                into(NOTES, 1, ImportSet.FillMode.REPLACE));

        assertEquals("[quiet]", notesOf("Pier").toString());
        // No record is named after the header's first column, and the total is the four records
        // plus Pier.
        assertEquals(0, records("Record Name").size());
        assertEquals(5, records("").size());
    }

    @Test
    public void aConditionValueWithBackslashesFindsTheRecordOfThatName() throws Exception {
        importFields("\t", false, "C:\\photos\\a.jpg\told\n", into(NAME, 0, ImportSet.FillMode.REPLACE),
                into(NOTES, 1, ImportSet.FillMode.REPLACE));
        // The second import's condition must find the record created by the first, using a value
        // that contains backslashes.
        importFields("\t", false, "C:\\photos\\a.jpg\tnew\n", condition(NAME, 0), into(NOTES, 1, ImportSet.FillMode.REPLACE));

        // In the query text each backslash is doubled; "[new]" proves exactly one record matched
        // and was updated.
        assertEquals("[new]", notesOf("C:\\\\photos\\\\a.jpg").toString());
    }

    @Test
    public void aNumberWithAThousandsSeparatorKeepsItsValueInADoubleField() throws Exception {
        // Under Locale.ENGLISH the comma is read as a thousands separator, giving 1234, not 1.234.
        importFields("\t", false, "Forest Walk\t1,234\n", condition(NAME, 0), into(PRINT_WIDTH, 1, ImportSet.FillMode.REPLACE));

        assertEquals(1234.0, records("Forest Walk").get(0).getDoubleValue(PRINT_WIDTH.getGuid()), 0.0);
    }

    @Test
    public void aStringListImportAddsTheMissingValueWhenATextFieldIsMappedToo() throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), "Mountain\tsunny\n".getBytes(StandardCharsets.UTF_8));
        ImportSet set = new ImportSet("test", false);
        // This mode writes into the field's value list instead of into records. The run also maps
        // Notes, a text field, to check that Mountain is still added to Keywords.
        set.setMode(ImportSet.Mode.STRING_ENUM_VALUES);
        set.setTableName("AssetRecords");
        set.setDelimiter("\t");
        set.setImportFilePath(file.getPath());
        set.setCharacterEncoding("UTF-8");
        set.setRelationList(new ArrayList<ImportRelation>(Arrays.asList(
                new ImportRelation("{FIELD_0}", "", KEYWORDS, ImportSet.FillMode.REPLACE),
                new ImportRelation("{FIELD_1}", "", NOTES, ImportSet.FillMode.REPLACE))));
        new ImportEngine(set, Locale.ENGLISH).importToStringEnumFields(catalog.newRecordItemCollection(true));

        List<String> keywords = new ArrayList<String>();
        CatalogFieldEnumListValueContainer list = catalog.getProperties().getCatalogRecordFieldList()
                .getCatalogField(KEYWORDS.getGuid().toString()).getCatalogFieldEnumListValueContainer();
        for (Integer key : list.getEnumKeys()) {
            keywords.add(list.getEnumName(key, 0));
        }
        // The existing values keep their order and Mountain is added once, at the end.
        assertEquals("[Landscape, Water, Evening, Green, Mountain]", keywords.toString());
    }

    /** Runs the engine on a file with these lines, into the catalog's records. */
    private void importFields(String delimiter, boolean skipFirstLine, String lines, ImportRelation... relations) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        // The set is built fresh for each run, so no relation or option carries over between
        // imports in the same test.
        ImportSet set = new ImportSet("test", false);
        set.setMode(ImportSet.Mode.INTO_FIELDS);
        set.setTableName("AssetRecords");
        set.setDelimiter(delimiter);
        set.setImportFilePath(file.getPath());
        set.setCharacterEncoding("UTF-8");
        set.setSkipFirstLine(skipFirstLine);
        // The relations are copied into a modifiable ArrayList.
        set.setRelationList(new ArrayList<ImportRelation>(Arrays.asList(relations)));
        new ImportEngine(set, Locale.ENGLISH).importIntoFields(catalog.newRecordItemCollection(true));
    }

    private static ImportRelation condition(ImportField field, int column) {
        return new ImportRelation("{FIELD_" + column + "}", "=", field, ImportSet.FillMode.REPLACE);
    }

    private static ImportRelation into(ImportField field, int column, ImportSet.FillMode fillMode) {
        return new ImportRelation("{FIELD_" + column + "}", "into", field, fillMode);
    }

    private List<String> notesOf(String name) {
        List<String> notes = new ArrayList<String>();
        for (Item item : records(name)) {
            notes.add(item.getStringValue(NOTES.getGuid()));
        }
        return notes;
    }

    /** The records with this name (a query value, quotes escaped), or all of them for "". */
    private List<Item> records(String name) {
        RecordItemCollection records = catalog.newRecordItemCollection(true);
        // The name is put into the query as given, with no escaping, so callers pass names with
        // quotes and backslashes already escaped.
        records.find(name.isEmpty() ? "" : NAME.getGuid() + " == \"" + name + "\"", null, CombineMode.FIND_NEW, Locale.ENGLISH);
        List<Item> found = new ArrayList<Item>();
        // The collection is copied into a list so tests can use size and get.
        for (Item item : records) {
            found.add(item);
        }
        return found;
    }
}
