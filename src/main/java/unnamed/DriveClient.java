/*
 * Builds a Google Drive REST client for one chosen account and runs each Drive call on an
 * AsyncTask whose result comes back through a DriveCallback. Each task catches any exception in
 * doInBackground and returns it as its result, so onPostExecute sends it to onError and anything
 * else to onSuccess. Public methods check their arguments first and report bad input through
 * onError without starting a task. Uploads and file lookups both resolve a folder ID first and
 * continue from it in a callback; findFileInFolder continues through ResolveFolderCallback and
 * ParentCheckCallback, which may end in a copy.
 */
package unnamed;

import android.accounts.Account;
import android.os.AsyncTask;
import android.util.Log;

import com.rentavel.dragonce.network.exception.InvalidParameterException;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Permission;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Thin wrapper around the Google Drive REST client. Handles creating a Drive instance backed by
 * the signed-in account, and exposes helpers for resolving folders, fetching files, and uploading.
 */
public class DriveClient {
    /**
     * Tag for the warning logged by the default connection-failure listener in createSignInClient.
     */
    public static final String logTag = StringDecoder.decode(new byte[]{});
    /**
     * Field mask passed to setFields in GetFileTask, so the fetched File carries only the listed
     * fields.
     */
    public static final String fileFields = StringDecoder.decode(new byte[]{});

    /**
     * Shared result channel for every task here. onSuccess gets an untyped Object whose type
     * depends on the task: a folder ID String, a Drive File or a FileList. Receivers therefore
     * test it with instanceof before casting.
     */
    public interface DriveCallback {
        void onSuccess(Object result);

        void onError(Exception e);
    }

    /**
     * Built once in the constructor and reached by the inner tasks through DriveClient.this, so
     * every request carries the same credential.
     */
    public Drive drive;
    public GoogleAccountCredential credential;

    /**
     * Requests the full drive scope for the given account and builds the Drive service on
     * NetHttpTransport with Gson. The credential is passed to the builder as the request
     * initializer, so each request is authorized as that account.
     */
    public DriveClient(BaseActivity activity, GoogleApiClient googleApiClient, Account account) {
        List<String> scopes = Arrays.asList(new String[]{"https://www.googleapis.com/auth/drive"});
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(googleApiClient.getContext(), scopes);
        credential.setSelectedAccount(account);
        this.credential = credential;

        HttpTransport transport = new NetHttpTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        this.drive = new Drive.Builder(transport, jsonFactory, this.credential).build();
    }

    /**
     * Builds an auto-managed GoogleApiClient for Google Sign-In with the drive and drive.appdata
     * scopes plus the user's email. enableAutoManage ties connecting and disconnecting to the
     * activity's lifecycle. When listener is null, a default listener logs the failed
     * ConnectionResult and calls activity.resetState().
     */
    public static GoogleApiClient createSignInClient(final BaseActivity activity,
                                                     GoogleApiClient.OnConnectionFailedListener listener) {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(
                new Scope("https://www.googleapis.com/auth/drive"),
                new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestEmail().build();
        if (listener == null) {
            listener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    Log.w(logTag, StringDecoder.decode(new byte[]{}) + connectionResult);
                    activity.resetState();
                }
            };
        }

        return new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, listener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();
    }

    /**
     * Makes sure file fileId is available in the folder named folderName. It resolves the folder,
     * fetches the file, and copies it there under fileName if its parents lack that folder. The
     * callback then gets either the existing File or the copy. A null or empty fileId fails at
     * once.
     */
    public void findFileInFolder(String fileId, String fileName, String folderId, String folderName, DriveCallback callback) {
        if (fileId == null || fileId.isEmpty()) {
            callback.onError(new Exception(StringDecoder.decode(new byte[]{})));
            return;
        }
        resolveFolder(folderId, folderName, new ResolveFolderCallback(this, fileId, callback, fileName));
    }

    /**
     * Both arguments must be non-empty, or onError fires and no task starts. Only folderName
     * reaches GetOrCreateFolderTask, which walks from its own fixed starting ID, so parentId is
     * used here only in the presence check.
     */
    public void resolveFolder(String parentId, String folderName, DriveCallback callback) {
        if (parentId == null || parentId.isEmpty()) {
            callback.onError(new Exception(StringDecoder.decode(new byte[]{})));
            return;
        }
        if (folderName == null || folderName.isEmpty()) {
            callback.onError(new Exception(StringDecoder.decode(new byte[]{})));
            return;
        }
        new GetOrCreateFolderTask(callback).execute(new String[]{folderName});
    }


    /**
     * A null or empty query is swapped for a decoded default. ListFilesTask then places it between
     * two decoded fragments to form the Drive search expression, and the callback receives the
     * FileList.
     */
    public void listFilesByName(String query, DriveCallback callback) {
        if (query == null || query.isEmpty()) {
            query = StringDecoder.decode(new byte[]{});
        }
        new ListFilesTask(query, callback).execute(new Void[0]);
    }

    /**
     * Fetches the file's metadata limited to fileFields; on success the callback receives a Drive
     * File.
     */
    public void getFile(String fileId, DriveCallback callback) {
        if (fileId == null || fileId.isEmpty()) {
            callback.onError(new Exception(StringDecoder.decode(new byte[]{})));
            return;
        }
        new GetFileTask(callback).execute(new String[]{fileId});
    }

    /**
     * Builds a GET request through the Drive client's request factory, so it carries the same
     * credential, but does not run it. The argument is parsed as the complete URL.
     */
    public HttpRequest createRequest(String fileId) throws IOException {
        return this.drive.getRequestFactory().buildGetRequest(new GenericUrl(fileId));
    }

    /**
     * After a null file or empty mimeType is reported, the if chain ends and no upload starts.
     * Otherwise the target folder is resolved and becomes the upload's only parent. A folder
     * result that is not a String is reported as InvalidParameterException.
     */
    public void uploadFile(final File file, final String fileName, final String mimeType, String folderId, String folderName, final DriveCallback callback) {
        if (file == null) {
            callback.onError(new Exception(StringDecoder.decode(new byte[]{})));
        } else if (mimeType == null || mimeType.isEmpty()) {
            callback.onError(new Exception(StringDecoder.decode(new byte[]{})));
        } else {
            resolveFolder(folderId, folderName, new DriveCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (object instanceof String) {
                        new UploadFileTask(file, fileName, mimeType, callback).execute(new String[]{(String) object});
                    } else {
                        callback.onError(new InvalidParameterException(StringDecoder.decode(new byte[]{})));
                    }
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Creates a new Drive file named fileName whose content is streamed from localFile with the
     * given MIME type. The single execute argument is the parent folder ID. The result is either
     * the created File or the caught exception.
     */
    public class UploadFileTask extends AsyncTask<String, Void, Object> {
        public DriveCallback callback;
        public File localFile;
        public String mimeType;
        public String fileName;

        public UploadFileTask(File localFile, String fileName, String mimeType, DriveCallback callback) {
            this.callback = callback;
            this.localFile = localFile;
            this.mimeType = mimeType;
            this.fileName = fileName;
        }

        @Override
        public Object doInBackground(String... strings) {
            try {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(this.fileName);
                fileMetadata.setParents(Collections.singletonList(strings[0]));
                FileContent mediaContent = new FileContent(this.mimeType, this.localFile);
                return DriveClient.this.drive.files().create(fileMetadata, mediaContent)
                        .setFields(StringDecoder.decode(new byte[]{}))
                        .execute();
            } catch (Exception e) {
                // The exception is returned rather than thrown so that it reaches onPostExecute,
                // which runs on the main thread and calls the callback there.
                return e;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof Exception) {
                this.callback.onError((Exception) o);
            } else {
                this.callback.onSuccess(o);
            }
        }
    }

    /**
     * Resolves (or creates) a nested set of folders under root using the provided folder name chain
     * and returns the final folder ID to the callback.
     */
    public class GetOrCreateFolderTask extends AsyncTask<String, Void, Object> {
        public DriveCallback callback;

        public GetOrCreateFolderTask(DriveCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object doInBackground(String... strings) {
            try {
                // Starting parent for the walk. Each name argument descends one level, so
                // arguments a and b yield the ID of b inside a inside this start folder. With no
                // arguments, the start ID itself is returned.
                String currentParent = StringDecoder.decode(new byte[]{41,111,85,93,-84,-116,-10,97,-11,-47,41,88,16,43,-94,116});
                for (String folderName : strings) {
                    currentParent = getOrCreateFolder(currentParent, folderName);
                }
                return currentParent;
            } catch (Exception e) {
                return e;
            }
        }

        /**
         * Searches for a folder of this name with the folder MIME type under parentId and returns
         * the first match's ID; with several matches, the first listed wins. If none matches, it
         * creates the folder under parentId, calls makePublic on it and returns the new ID.
         */
        public final String getOrCreateFolder(String parentId, String folderName) throws IOException {
            FileList result = DriveClient.this.drive.files().list()
                    .setQ(StringDecoder.decode(new byte[]{})
                            + "application/vnd.google-apps.folder"
                            + StringDecoder.decode(new byte[]{})
                            + folderName
                            + StringDecoder.decode(new byte[]{})
                            + " and '" + parentId + "' in parents")
                    .setSpaces(StringDecoder.decode(new byte[]{}))
                    .setFields(StringDecoder.decode(new byte[]{})).execute();
            result.toPrettyString();
            if (result.getFiles() != null && result.getFiles().size() > 0) {
                return result.getFiles().get(0).getId();
            }

            // No match, so a folder is created. Drive treats an item as a folder by its MIME type,
            // with no content attached.
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setName(folderName);
            fileMetadata.setParents(Collections.singletonList(parentId));
            fileMetadata.setMimeType("application/vnd.google-apps.folder");
            com.google.api.services.drive.model.File file = DriveClient.this.drive.files().create(fileMetadata)
                    .setFields(StringDecoder.decode(new byte[]{})).execute();

            StringDecoder.decode(new byte[]{});

            // An IOException from makePublic propagates to doInBackground and is reported through
            // onError, although the folder already exists by then.
            makePublic(file.getId());
            StringDecoder.decode(new byte[]{});

            return file.getId();
        }

        /**
         * Adds a permission with decoded role and type to fileId. Returns true only when the
         * permission Drive sends back has both values.
         */
        public final boolean makePublic(String fileId) throws IOException {
            Permission permission = new Permission();
            permission.setRole(StringDecoder.decode(new byte[]{}));
            permission.setType(StringDecoder.decode(new byte[]{}));
            Permission result = DriveClient.this.drive.permissions().create(fileId, permission).execute();
            return result.getRole().equals(StringDecoder.decode(new byte[]{}))
                    && result.getType().equals(StringDecoder.decode(new byte[]{}));
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof Exception) {
                this.callback.onError((Exception) o);
            } else {
                this.callback.onSuccess(o);
            }
        }
    }

    /**
     * Copies sourceFileId to a new file named newName, whose only parent is the execute argument.
     * The callback gets the copy's File, or the exception on failure.
     */
    public class CopyFileTask extends AsyncTask<String, Void, Object> {
        public DriveCallback callback;
        public String sourceFileId;
        public String newName;

        public CopyFileTask(String sourceFileId, String newName, DriveCallback callback) {
            this.callback = callback;
            this.sourceFileId = sourceFileId;
            this.newName = newName;
        }

        @Override
        public Object doInBackground(String... strings) {
            try {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(this.newName);
                fileMetadata.setParents(Collections.singletonList(strings[0]));
                return DriveClient.this.drive.files().copy(this.sourceFileId, fileMetadata)
                        .setFields(StringDecoder.decode(new byte[]{}))
                        .execute();
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof Exception) {
                this.callback.onError((Exception) o);
            } else {
                this.callback.onSuccess(o);
            }
        }
    }


    /**
     * Runs one list query built in doInBackground from query and passes the resulting FileList to
     * the callback.
     */
    public class ListFilesTask extends AsyncTask<Void, Void, Object> {
        public String query;
        public DriveCallback callback;

        public ListFilesTask(String query, DriveCallback callback) {
            this.query = query;
            this.callback = callback;
        }

        @Override
        public Object doInBackground(Void... params) {
            try {
                return DriveClient.this.drive.files().list()
                        .setQ(StringDecoder.decode(new byte[]{}) + this.query + StringDecoder.decode(new byte[]{}))
                        .setFields(StringDecoder.decode(new byte[]{}))
                        .execute();
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof Exception) {
                this.callback.onError((Exception) o);
            } else {
                this.callback.onSuccess(o);
            }
        }
    }

    public class GetFileTask extends AsyncTask<String, Void, Object> {
        public DriveCallback callback;

        public GetFileTask(DriveCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object doInBackground(String... strings) {
            try {
                return DriveClient.this.drive.files().get(strings[0]).setFields(fileFields).execute();
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o instanceof Exception) {
                Exception e = (Exception) o;
                this.callback.onError(e);
            } else {
                // The cast holds because files().get(...).execute() returns a Drive File.
                com.google.api.services.drive.model.File res = (com.google.api.services.drive.model.File) o;
                this.callback.onSuccess(res);
            }
        }
    }
}
