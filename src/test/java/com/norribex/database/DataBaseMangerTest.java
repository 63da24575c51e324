/*
 * Exercises DataBaseManger through its singleton against saved rows: file queries by type and by
 * project, project deletion, batch saves after closeDb, and project insert versus update. Helpers
 * either save FileDataBean rows directly or build unsaved projects. The assertions on counts and
 * list order assume each test starts from an empty database.
 */
package com.norribex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** DataBaseManger's rules, on the app's SQLite database through the LitePal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseMangerTest {

    private final DataBaseManger db = DataBaseManger.getInstance();

    private static FileDataBean file(String name, int dataType, String projectId) {
        FileDataBean f = new FileDataBean();
        f.setFileName(name);
        f.setDataType(dataType);
        f.setProjectId(projectId);
        // Rows are saved at once, so tests only pass the fields they need.
        f.save();
        return f;
    }

    private static List<String> names(List<FileDataBean> files) {
        List<String> names = new ArrayList<String>();
        for (FileDataBean f : files) {
            names.add(f.getFileName());
        }
        return names;
    }

    private static ProjectDataBean project(String name) {
        ProjectDataBean p = new ProjectDataBean();
        p.setProjectName(name);
        return p;
    }

    @Test
    public void environmentTypeAlsoFinds1880Files() {
        file("env", DataBeanType.IEnvironment, null);
        file("dt1880", DataBeanType.IEnvironment1880, null);
        file("laser", DataBeanType.ILDM, null);

        // The query by 4 returns both environment kinds in insertion order, the ILDM query returns
        // only its own file, and a type past IEnvironment1880 returns nothing; the by-type query
        // has an order of its own.
        assertEquals("[env, dt1880]", names(db.getAllFileDataBeans(4)).toString());
        assertEquals("[laser]", names(db.getAllFileDataBeans(DataBeanType.ILDM)).toString());
        assertEquals("[]", names(db.getAllFileDataBeans(DataBeanType.IEnvironment1880 + 1)).toString());
        assertEquals("[dt1880, env, laser]", names(db.getAllFileDataBeansByType()).toString());
    }

    @Test
    public void deletingProjectDeletesItsFiles() {
        ProjectDataBean site = project("Site");
        ProjectDataBean other = project("Other");
        db.saveOrUpdateProject(site);
        db.saveOrUpdateProject(other);
        // The id exists only after saveOrUpdateProject, so it is read afterwards and passed as the
        // files' project id string.
        long siteId = site.getId();
        file("a", DataBeanType.ILDM, siteId + "");
        file("b", DataBeanType.IMIT, siteId + "");
        file("c", DataBeanType.IMIT, other.getId() + "");

        db.deleteProject(site);

        // Removing the project also removes its two files, leaving only the other project's file
        // and a single project.
        assertNull(db.findProject(siteId));
        assertEquals(0, db.getAllFileDataBeans(siteId + "").size());
        assertEquals("[c]", names(db.getAllFileDataBeans()).toString());
        assertEquals(1, db.getProjectSize());
    }

    @Test
    public void batchSaveAfterCloseDbStoresRows() {
        // Closing first checks that a batch save still reaches the database.
        db.closeDb();
        List<ImitDataBean> rows = new ArrayList<ImitDataBean>();
        for (String result : new String[]{"0.45", "25 ms"}) {
            ImitDataBean b = new ImitDataBean();
            b.setFileId("9");
            b.setResult(result);
            rows.add(b);
        }
        db.saveImitDataBeans(rows);
        assertEquals(2, db.getAllImitDataBeans("9").size());
    }

    @Test
    public void saveOrUpdateProjectInsertsThenUpdates() {
        ProjectDataBean p = project("First");
        p.setCreateTime("2026-12-01 10:00:00");
        db.saveOrUpdateProject(p);
        // A first save inserts and assigns a positive id; saving the same object again updates
        // that row, keeping the count at one and the create time unchanged. An unknown id gives
        // null.
        assertTrue(p.getId() > 0);
        assertEquals(1, db.getProjectSize());

        p.setProjectName("Renamed");
        db.saveOrUpdateProject(p);

        assertEquals(1, db.getProjectSize());
        ProjectDataBean stored = db.findProject(p.getId());
        assertEquals("Renamed", stored.getProjectName());
        assertEquals("2026-12-01 10:00:00", stored.getCreateTime());
        assertNull(db.findProject(-1));
    }
}
