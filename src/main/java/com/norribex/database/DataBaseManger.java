/*
 * Gives the rest of the app one shared object for reading and writing LitePal-mapped SQLite
 * tables: projects, files, and several kinds of measurement records. Projects own files through a
 * projectId column, and measurement records point to files through a fileId column. Ids are passed
 * to these queries as strings. The constructor opens the connection through Connector. Batch saves
 * fetch it again and run each record's save-or-update inside one transaction. Every saveOrUpdate
 * method first looks the id up, then chooses between updating that row and inserting a new one.
 */
package com.norribex.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * 数据库管理类
 */
public class DataBaseManger {

    /**
     * Log tag taken from the runtime class name, used by the getAll logging below.
     */
    private String tag = getClass().getSimpleName();
    private static DataBaseManger instance;
    /**
     * Connection handle from Connector; closeDb clears it, and the batch save methods fetch it
     * again before use.
     */
    private SQLiteDatabase db = null;

    // 私有构造函数
    private DataBaseManger() {
        db = Connector.getDatabase();
    }

    /**
     * The first call builds the instance and opens the connection in the constructor. Because the
     * method is synchronized, concurrent first calls still create only one instance. Later calls
     * return the same object even after closeDb has left db null.
     */
    public static synchronized DataBaseManger getInstance() {
        if (instance == null) {
            synchronized (DataBaseManger.class) {
                instance = new DataBaseManger();
            }
        }
        return instance;
    }

    /**
     * Nulling db after closing makes a second call do nothing.
     */
    public void closeDb() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    // ProjectDataBean -----------------
    // ---------------------------------

    public List<ProjectDataBean> getAllProjectDataBeans() {
        List<ProjectDataBean> projects = DataSupport.findAll(ProjectDataBean.class);
        return projects;
    }

    public int getProjectSize() {
        return getAllProjectDataBeans().size();
    }

    /**
     * Files are removed first, by matching projectId against the project's id as text, e.g. id 7
     * deletes files whose projectId is "7". The project row itself is removed only if it was
     * saved. projectData must not be null.
     */
    public void deleteProject(ProjectDataBean projectData) {
        deleteAllFileDataBeans("" + projectData.getId());
        if (projectData.isSaved()) {
            projectData.delete();
        }
    }

    /**
     * An existing row with this id is overwritten through update(id). Otherwise saveThrows inserts
     * the bean and throws if the insert fails. A null argument is ignored.
     */
    public void saveOrUpdateProject(ProjectDataBean projectData) {
        if (projectData != null) {
            ProjectDataBean info = DataSupport.find(ProjectDataBean.class, projectData.getId());
            if (info != null) {
                projectData.update(projectData.getId());
            } else {
                projectData.saveThrows();
            }
        }
    }

    /**
     * An id of -1 means "no project" and returns null without querying. Any other id returns the
     * matching row or null.
     */
    public ProjectDataBean findProject(long id) {
        if (id != -1) {
            ProjectDataBean project = DataSupport.find(ProjectDataBean.class, id);
            if (project != null) {
                return project;
            }
        }
        return null;
    }


    // FileDataBean -----------------
    // ---------------------------------

    public List<FileDataBean> getAllFileDataBeans() {
        List<FileDataBean> files = DataSupport.findAll(FileDataBean.class);
        return files;
    }

    public int getFileSize() {
        return getAllFileDataBeans().size();
    }

    /**
     * Beans that were never saved are ignored.
     */
    public void deleteFile(FileDataBean data) {
        if (data.isSaved()) {
            data.delete();
        }
    }

    /**
     * Writes to the row with the bean's own id, with no insert fallback like the saveOrUpdate
     * methods have.
     */
    public void updateFileDataBeans(FileDataBean dataBeans) {
        if (dataBeans != null) {
            dataBeans.update(dataBeans.getId());
        }
    }

    /**
     * Returns every file linked to a project, matched on the projectId text.
     */
    public List<FileDataBean> getAllFileDataBeans(String projectId) {
        List<FileDataBean> fileDataBeanList = DataSupport.where("projectId=?", projectId).find(FileDataBean.class);
        return fileDataBeanList;
    }

    public void updateFilesList(){}
    public List<FileDataBean> getAllFileDataBeans(int dataType) {
        List<FileDataBean> fileDataBeanList = new ArrayList<>();

        // 4: environment meters, which also include the 1880 type (41)
        if (dataType == DataBeanType.IEnvironment) {
            fileDataBeanList = DataSupport.where("dataType=? or dataType=?", String.valueOf(dataType), String.valueOf(DataBeanType.IEnvironment1880)).find(FileDataBean.class);
        }else{
            fileDataBeanList = DataSupport.where("dataType=?", String.valueOf(dataType)).find(FileDataBean.class);
        }
        return fileDataBeanList;
    }

    /**
     * Sorted by dataType with the highest first, e.g. 41, then 6, then 4, then 1.
     */
    public List<FileDataBean> getAllFileDataBeansByType() {
        List<FileDataBean> fileDataBeanList = DataSupport.order("dataType desc").find(FileDataBean.class);
        return fileDataBeanList;
    }

    private void deleteAllFileDataBeans() {
        DataSupport.deleteAll(FileDataBean.class);
    }

    /**
     * The type is compared as text, e.g. 3 matches rows whose dataType is "3".
     */
    private void deleteAllFileDataBeans(int dataType) {
        DataSupport.deleteAll(FileDataBean.class, "dataType = ? ", dataType + "");
    }

    /**
     * Called by deleteProject before the project row is removed.
     */
    public void deleteAllFileDataBeans(String projectId) {
        DataSupport.deleteAll(FileDataBean.class, "projectId = ? ", projectId);
    }


    // IldmDataBean -----------------
    // ---------------------------------

    public List<IldmDataBean> getAllIldmDataBeans(String fileId) {
        List<IldmDataBean> ildmDataBeanList = DataSupport.where("fileId=?", fileId).find(IldmDataBean.class);
        return ildmDataBeanList;
    }

    public List<IldmDataBean> getAllIldmDataBeans() {
        List<IldmDataBean> ildmDataBeanList = DataSupport.findAll(IldmDataBean.class);
        Log.e(tag, "IldmDataBean.size()==" + ildmDataBeanList.size());
        return ildmDataBeanList;
    }

    /**
     * Looks up by primary key and returns null when no row matches.
     */
    public FileDataBean getFileDataBean(long fileId) {
        FileDataBean fileDataBean = DataSupport.find(FileDataBean.class, fileId);
        return fileDataBean;
    }

    /**
     * Uses the same id lookup as saveOrUpdateProject to choose between update and insert.
     */
    public void saveOrUpdateIldmBean(IldmDataBean ildmDataBean) {
        if (ildmDataBean != null) {
            IldmDataBean ildmInfo = DataSupport.find(IldmDataBean.class, ildmDataBean.getId());
            if (ildmInfo != null) {
                ildmDataBean.update(ildmDataBean.getId());
            } else {
                ildmDataBean.saveThrows();
            }
        }
    }

    /**
     * Removes the final element of the list the fileId query returns. An empty list does nothing,
     * and any exception is ignored.
     */
    public void deleteLastIldmData(String fileId) {
        try {
            List<IldmDataBean> beanList = getAllIldmDataBeans(fileId);
            if (beanList.size() > 0) {
                DataSupport.delete(IldmDataBean.class, beanList.get(beanList.size() - 1).getId());
            }
        } catch (Exception e) {
        }


    }

    /**
     * Checks that the row still exists before deleting it. Null input and exceptions are ignored.
     */
    public void deleteIldmData(IldmDataBean ildmDataBean) {

        if (ildmDataBean != null) {
            try {
                IldmDataBean ildmInfo = DataSupport.find(IldmDataBean.class, ildmDataBean.getId());
                if (ildmInfo != null) {
                    ildmDataBean.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null or empty list returns before the database is touched. The connection is fetched again
     * so the method still works after closeDb. A failing saveThrows skips
     * setTransactionSuccessful, so endTransaction rolls back the whole batch: if the third of five
     * records fails, none of the five is kept. The caller is not told.
     */
    public void saveIldbDataBeans(List<IldmDataBean> sensors) {

        if (sensors == null || sensors.size() <= 0) {
            return;
        }
        db = Connector.getDatabase();
        db.beginTransaction();
        try {
            for (IldmDataBean sensor : sensors) {
                saveOrUpdateIldmBean(sensor);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    // ImitDataBean -----------------
    // ---------------------------------

    public List<ImitDataBean> getAllImitDataBeans(String fileId) {
        List<ImitDataBean> imitDataBeanList = DataSupport.where("fileId=?", fileId).find(ImitDataBean.class);
        return imitDataBeanList;
    }

    public List<ImitDataBean> getAllImitDataBeans() {
        List<ImitDataBean> imitDataBeanList = DataSupport.findAll(ImitDataBean.class);
        Log.e(tag, "IldmDataBean.size()==" + imitDataBeanList.size());
        return imitDataBeanList;
    }

    public void saveOrUpdateImitBean(ImitDataBean imitDataBean) {
        if (imitDataBean != null) {
            ImitDataBean imitInfo = DataSupport.find(ImitDataBean.class, imitDataBean.getId());
            if (imitInfo != null) {
                imitDataBean.update(imitDataBean.getId());
            } else {
                imitDataBean.saveThrows();
            }
        }
    }

    public void deleteLastImitData(String fileId) {
        try {
            List<ImitDataBean> beanList = getAllImitDataBeans(fileId);
            if (beanList.size() > 0) {
                DataSupport.delete(ImitDataBean.class, beanList.get(beanList.size() - 1).getId());
            }
        } catch (Exception e) {
        }


    }

    /**
     * Deletes directly by id, without the existence check that deleteIldmData makes.
     */
    public void deleteImitData(ImitDataBean imitDataBean) {

        if (imitDataBean != null) {
            try {
                DataSupport.delete(ImitDataBean.class, imitDataBean.getId());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Follows the same transaction rule as saveIldbDataBeans: one failed record discards the whole
     * batch.
     */
    public void saveImitDataBeans(List<ImitDataBean> sensors) {

        if (sensors == null || sensors.size() <= 0) {
            return;
        }
        db = Connector.getDatabase();
        db.beginTransaction();
        try {
            for (ImitDataBean sensor : sensors) {
                saveOrUpdateImitBean(sensor);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    // ImmImageBear -----------------
    // ---------------------------------

    public List<ImmImageBear> getAllImmImageBeans() {
        return DataSupport.findAll(ImmImageBear.class);
    }

    /**
     * Returns the image records linked to one file through its fileId text.
     */
    public List<ImmImageBear> getldImmImageBeans(String fileId) {
        return DataSupport.where("fileId=?", fileId).find(ImmImageBear.class);
    }


    // ImmValueBear -----------------
    // ---------------------------------

    public List<ImmValueBear> getAllImmValueBeans() {
        return DataSupport.findAll(ImmValueBear.class);
    }

    /**
     * immValueBear must not be null, and unsaved beans are ignored.
     */
    public void deleteImmValueBear(ImmValueBear immValueBear) {
        if (immValueBear.isSaved()) {
            immValueBear.delete();
        }
    }

    public List<ImmValueBear> getldImmValueBeans(String fileId) {
        List<ImmValueBear> immValueBearList = DataSupport.where("fileId=?", fileId).find(ImmValueBear.class);
        return immValueBearList;
    }


    // IemValueBear -----------------
    // ---------------------------------

    public List<IemValueBear> getIemValueBeans(String fileId) {
        return DataSupport.where("fileId=?", fileId).find(IemValueBear.class);
    }
}
