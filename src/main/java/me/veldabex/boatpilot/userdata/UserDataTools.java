/*
 * Keeps user data as files in an "userdata" directory under the app root and turns them into model
 * objects. The low-level methods save, load and delete whole files as strings, and most of them
 * are synchronized on the instance. The typed getters each load one named file, parse it with a
 * new Gson instance and return null on any failure, so a caller cannot tell a missing file from a
 * bad one. getFaq alone falls back to a JSON asset bundled with the application when no downloaded
 * file exists.
 */
package me.veldabex.boatpilot.userdata;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.Configuration;
import me.veldabex.boatpilot.core.domain.entity.AccountType;

public class UserDataTools {
    /**
     * Every data file name is resolved against this directory.
     */
    private final File userDataDir;

    public UserDataTools(Configuration config) {
        super();
        // The result of mkdirs is ignored, so an existing directory and a failed creation look the
        // same here.
        userDataDir = new File(config.getAppRoot(), "userdata");
        userDataDir.mkdirs();
    }

    /**
     * FileOutputStream truncates the file, so each call replaces the whole content. getBytes uses
     * the platform default charset, which is the same one loadStringFromDataFile decodes with.
     */
    public synchronized void saveStringToDataFile(String value, String fileName) {
        FileOutputStream output = null;
        try {
            File file = new File(userDataDir, fileName);
            output = new FileOutputStream(file);
            output.write(value.getBytes());
            output.flush();
        } catch (Exception e) {
        }
        // Closing sits in its own try block, so it is still attempted after a failed write.
        try {
            output.close();
        } catch (Exception e) {
        }
    }

    public synchronized void deleteDataFile(String fileName) {
        try {
            File file = new File(userDataDir, fileName);
            // A missing file is not an error here; the boolean returned by delete is ignored.
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the read and write methods, this check is not synchronized.
     */
    public boolean dataFileExists(String fileName) {
        try {
            File file = new File(userDataDir, fileName);
            return file.exists();
        } catch (Exception e) {
            // Ignore
        }
        return false;
    }

    /**
     * Reads the whole file in 16 KiB chunks into memory. It returns null when the file is missing
     * or unreadable, which the typed getters treat as "no data".
     */
    public synchronized String loadStringFromDataFile(String fileName) {
        String result = null;
        FileInputStream input = null;
        try {
            File file = new File(userDataDir, fileName);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            input = new FileInputStream(file);
            byte[] buffer = new byte[16384];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                if (len > 0) {
                    output.write(buffer, 0, len);
                }
            }
            // The bytes are decoded with the platform default charset, matching the encoding used
            // when saving.
            result = new String(output.toByteArray());
        } catch (Exception e) {
            // Ignore read error
        }
        try {
            input.close();
        } catch (Exception e) {
        }
        return result;
    }

    public UserProfile getProfile() {
        try {
            String json = loadStringFromDataFile(UserDataRepositoryConsts.PROFILE_FILE);
            // Gson returns null for a null JSON string, so a missing profile file yields null
            // without reaching the catch.
            return new Gson().fromJson(json, UserProfile.class);
        } catch (Exception e) {
            // Ignore
        }
        return null;
    }

    /**
     * Expects an object that maps each field name to an array of messages and joins each array
     * with newlines. For example, {"email":["taken","invalid"]} gives email -> "taken\ninvalid". A
     * value that is not an array throws, and the whole result becomes null.
     */
    public HashMap<String, String> getProfileResult() {
        try {
            String json = loadStringFromDataFile(UserDataRepositoryConsts.PROFILE_RESULT_FILE);
            if (json != null) {
                HashMap<String, String> profileResult = new HashMap<String, String>();
                JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                    JsonArray array = entry.getValue().getAsJsonArray();
                    StringBuilder errorText = new StringBuilder();
                    for (int i = 0; i < array.size(); i++) {
                        if (errorText.length() > 0) {
                            errorText.append("\n");
                        }
                        errorText.append(array.get(i).getAsString());
                    }
                    profileResult.put(entry.getKey(), errorText.toString());
                }
                return profileResult;
            }
        } catch (Exception e) {
            // Ignore
        }
        return null;
    }

    /**
     * Falls back to AccountType.NONE when no profile can be loaded or parsed.
     */
    public AccountType getAccountType() {
        final UserProfile profile = getProfile();
        return profile == null ? AccountType.NONE : profile.getAccountType();
    }

    /**
     * Currently this function is giving BoatGod for all.
     */
    public final boolean isBoatgodAllowedAnyway() {
        return true;
    }

    /**
     * Only builds the path; the file may not exist yet.
     */
    public File getProfilePhotoFile() {
        return new File(userDataDir, UserDataRepositoryConsts.PROFILE_PHOTO_FILE);
    }

    public List<Reward> getRewards() {
        try {
            String json = loadStringFromDataFile(UserDataRepositoryConsts.REWARDS_FILE);
            if (json != null) {
                Reward[] rewards = new Gson().fromJson(json, Reward[].class);
                if (rewards != null) {
                    // Arrays.asList returns a fixed-size list backed by the parsed array, so
                    // callers cannot add or remove entries.
                    return Arrays.asList(rewards);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return null;
    }

    /**
     * Same load-parse-wrap path as getRewards, using prizes.json.
     */
    public List<Prize> getPrizes() {
        try {
            String json = loadStringFromDataFile(UserDataRepositoryConsts.PRIZES_FILE);
            if (json != null) {
                Prize[] prizes = new Gson().fromJson(json, Prize[].class);
                if (prizes != null) {
                    return Arrays.asList(prizes);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return null;
    }

    /**
     * Same path as getRewards, using transactions.json; the dates are parsed with Gson's default
     * date handling.
     */
    public List<Transaction> getTransactions() {
        try {
            String json = loadStringFromDataFile(UserDataRepositoryConsts.TRANSACTIONS_FILE);
            if (json != null) {
                Transaction[] transactions = new Gson().fromJson(json, Transaction[].class);
                if (transactions != null) {
                    return Arrays.asList(transactions);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return null;
    }

    public List<FaqEntry> getFaq() {
        try {
            String json = loadStringFromDataFile(UserDataRepositoryConsts.FAQ_FILE);
            // No downloaded FAQ file exists, so the asset bundled with the app is read through the
            // application context instead.
            if (json == null) { // load internal pointsfaq.json
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    InputStream input = Boatpilot.applicationComponent().context().getAssets().open("pointsfaq.json");
                    try {
                        byte[] buffer = new byte[16384];
                        int len = 0;
                        while ((len = input.read(buffer)) != -1) {
                            if (len > 0) {
                                output.write(buffer, 0, len);
                            }
                        }
                        // An empty asset leaves json null, and the method then returns null.
                        if (output.size() > 0) {
                            json = new String(output.toByteArray());
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
            // Both sources, the downloaded file and the bundled asset, meet here and are parsed
            // the same way.
            if (json != null) {
                FaqEntry[] faq = new Gson().fromJson(json, FaqEntry[].class);
                if (faq != null) {
                    return Arrays.asList(faq);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return null;
    }

    /**
     * Copies the given file over the stored profile photo in 16 KiB chunks and then deletes the
     * source file. Copy errors are swallowed, so on failure the stored photo may be missing or
     * partial.
     */
    public void saveProfilePhoto(File photoFile) {
        File file = getProfilePhotoFile();
        if (file.exists()) {
            file.delete();
        }
        FileInputStream i = null;
        FileOutputStream o = null;
        try {
            int len = 0;
            byte[] buf = new byte[16384];
            i = new FileInputStream(photoFile);
            // The append flag is false, so the new photo replaces any content still present.
            o = new FileOutputStream(file, false);
            while ((len = i.read(buf)) != -1) {
                if (len > 0) {
                    o.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            // Ignore write error
        }
        if (i != null) {
            try {
                i.close();
            } catch (Exception e) {
                // Ignore
            }
        }
        if (o != null) {
            try {
                o.flush();
                o.close();
            } catch (Exception e) {
                // Ignore
            }
        }
        // The source file is removed in every case, including when the copy failed.
        photoFile.delete();
    }

    /**
     * Deletes the stored profile result before writing, so getProfileResult returns null until a
     * new result file is saved.
     */
    public void saveProfile(UserProfile profile) {
        try {
            deleteDataFile(UserDataRepositoryConsts.PROFILE_RESULT_FILE);
            String json = new Gson().toJson(profile);
            saveStringToDataFile(json, UserDataRepositoryConsts.PROFILE_FILE);
        } catch (Exception e) {
            // Ignore
        }
    }

    public void logout() {
    }
}
