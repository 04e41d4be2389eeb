/*
 * Stores a list of BPAccInfo entries as one serialized ArrayList in a hidden folder on external
 * storage, and reads a map of package names to channel ids from a second hidden folder. The
 * readers check the storage state first. They return null when the folder or file is absent, and
 * they log I/O and class errors instead of throwing them. insert and fixup read the list as it is
 * stored, change it in memory and then rewrite the whole file. All reading goes through
 * openObjectInput, which limits the classes that may be resolved.
 */
package com.sdk.account;

import android.content.Context;
import android.os.Environment;

import com.bp.sdkplatform.account.BPAccInfo;
import com.sdk.util.DES;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;

public class BPPublicFile {

	private final static String FILE_NAME = "info.obj";
	
	/**
	 * Built once when the class loads; the trailing slash lets FILE_NAME be appended directly to
	 * form the file path.
	 */
	private final static String PUBLIC_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + ".bpdata/";
	
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Unlike isExternalStorageWritable, a read-only mount also counts as readable.
	 */
	public static boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	// Opens an object stream that only resolves the given classes, java.lang types and primitive arrays.
	private static ObjectInputStream openObjectInput(File f, final Class<?>... types) throws IOException {
		return new ObjectInputStream(new FileInputStream(f)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// "java.lang." is 10 characters long, so no dot from index 10 on admits
				// java.lang.String but rejects java.lang.reflect.Method. A two-character name
				// starting with '[' admits primitive array descriptors such as "[B" or "[I".
				boolean allowed = (name.startsWith("java.lang.") && name.indexOf('.', 10) < 0)
						|| (name.length() == 2 && name.charAt(0) == '[');
				for (Class<?> type : types) {
					// Only an exact name match is admitted, so subclasses of the given types are
					// rejected.
					if (type.getName().equals(name))
						allowed = true;
				}
				if (!allowed)
					throw new InvalidClassException(name, "Unexpected class in stored data");
				return super.resolveClass(desc);
			}
			
			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				// Every dynamic proxy is rejected, whatever interfaces it names.
				throw new InvalidClassException("Unexpected proxy class in stored data");
			}
		};
	}
	
	// Reads the stored account list and decrypts account and password of each entry.
	@SuppressWarnings("unchecked")
	public static ArrayList<BPAccInfo> getDecryptAccInfoList() {
		ArrayList<BPAccInfo> tAccInfoList = null;
		
		// Returns null without touching the file when no readable medium is mounted.
		if (!isExternalStorageReadable()) return null;
		boolean isNotFound = false;
		
		FileNotFoundException e0 = null;
		IOException e1 = null;
		OptionalDataException e2 = null;
		ClassNotFoundException e3 = null;
		
		ObjectInputStream ois = null;
		try {
			File ff = new File(PUBLIC_FILE_PATH);
			if (!ff.exists())
				isNotFound = true;
			else {
				File f = new File(PUBLIC_FILE_PATH + FILE_NAME);
				if (!f.exists())
					isNotFound = true;
				else {
					// This can throw FileNotFoundException when the file exists but cannot be
					// opened; the outer catch records it.
					ois = openObjectInput(f, ArrayList.class, BPAccInfo.class);
					try {
						tAccInfoList = (ArrayList<BPAccInfo>)ois.readObject();
						try {
							// Entries are changed in place. If a decrypt call throws partway, the
							// entries before it are already decrypted, the rest stay as stored,
							// and the list is still returned.
							for (BPAccInfo obj : tAccInfoList) {
								obj.setAccount(DES.decryptDES(obj.getAccount()));
								obj.setPassword(DES.decryptDES(obj.getPassword()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (OptionalDataException e) {
						e2 = e;
					} catch (ClassNotFoundException e) {
						e3 = e;
					} catch (IOException e) {
						e1 = e;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e0 = e;
		} catch (IOException e) {
			e1 = e;
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Errors are only logged, after the stream is closed, and never rethrown. A failed read
		// leaves the list null.
		if (e0 != null)
			e0.printStackTrace();
		if (e1 != null)
			e1.printStackTrace();
		if (e2 != null)
			e2.printStackTrace();
		if (e3 != null)
			e3.printStackTrace();
		if (isNotFound) {
			return null;
		} else {
			return tAccInfoList;
		}
	}
	
	// Reads the stored account list as it is on disk, without decrypting.
	@SuppressWarnings("unchecked")
	public static ArrayList<BPAccInfo> getEncrypteAccInfoList() {
		// Returns each entry's fields exactly as they are on disk. insert and fixup use this form
		// so they can write the list back unchanged.
		ArrayList<BPAccInfo> tAccInfoList = null;
		
		if (!isExternalStorageReadable()) return null;
		
		FileNotFoundException e0 = null;
		IOException e1 = null;
		OptionalDataException e2 = null;
		ClassNotFoundException e3 = null;
		boolean isNotFound = false;
		ObjectInputStream ois = null;
		try {
			File ff = new File(PUBLIC_FILE_PATH);
			if (!ff.exists())
				isNotFound = true;
			else {
				File f = new File(PUBLIC_FILE_PATH + FILE_NAME);
				if (!f.exists())
					isNotFound = true;
				else {
					ois = openObjectInput(f, ArrayList.class, BPAccInfo.class);
					try {
						tAccInfoList = (ArrayList<BPAccInfo>)ois.readObject();
					} catch (OptionalDataException e) {
						e2 = e;
					} catch (ClassNotFoundException e) {
						e3 = e;
					} catch (IOException e) {
						e1 = e;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e0 = e;
		} catch (IOException e) {
			e1 = e;
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		if (e0 != null)
			e0.printStackTrace();
		if (e1 != null)
			e1.printStackTrace();
		if (e2 != null)
			e2.printStackTrace();
		if (e3 != null)
			e3.printStackTrace();
		if (isNotFound) {
			return null;
		} else {
			return tAccInfoList;
		}
	}
	
	/**
	 * Appends info exactly as passed, with no encryption, although getDecryptAccInfoList decrypts
	 * each account and password on read. Duplicates are not checked, so adding the same account
	 * twice gives two entries.
	 */
	public static void insert(BPAccInfo info) {
		ArrayList<BPAccInfo> tAccInfoList = getEncrypteAccInfoList();
		// A missing file, unreadable storage or failed read all give null here. The write then
		// replaces the file with a list holding only the new entry.
		if (tAccInfoList == null) tAccInfoList = new ArrayList<BPAccInfo>();
		tAccInfoList.add(info);
		
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		FileNotFoundException e1 = null;
		IOException e2 = null;
		try {
			File ff = new File(PUBLIC_FILE_PATH);
			if (!ff.exists())
				ff.mkdirs();
			File f = new File(PUBLIC_FILE_PATH + FILE_NAME);
			if (!f.exists())
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// Opening the stream truncates the existing file, so the full list is rewritten each
			// time.
			fos = new FileOutputStream(f);
			try {
				oos = new ObjectOutputStream(fos);
				oos.writeObject(tAccInfoList);
			} catch (IOException e) {
				e2 = e;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (FileNotFoundException e) {
			e1 = e;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (e1 != null) {
			e1.printStackTrace();
		}
		if (e2 != null) {
			e2.printStackTrace();
		}
		
	}
	
	// Updates only one field of the first matching entry: new account, else password, else email.
	public static void fixup(String account, String password, String email, String newAccount) {
		ArrayList<BPAccInfo> tAccInfoList = getEncrypteAccInfoList();
		if (tAccInfoList != null && tAccInfoList.size() >= 1) {
			for (BPAccInfo obj : tAccInfoList) {
				if (obj.getAccount().equals(account)) {
					if (newAccount != null)
						obj.setAccount(newAccount);
					else {
						if (password != null)
							obj.setPassword(password);
						else {
							if (email != null) {
								obj.setEmail(email);
							}
						}
					}
					break;
				}
			}
			ObjectOutputStream oos = null;
			FileOutputStream fos = null;
			FileNotFoundException e1 = null;
			IOException e2 = null;
			try {
				File ff = new File(PUBLIC_FILE_PATH);
				if (!ff.exists())
					ff.mkdirs();
				File f = new File(PUBLIC_FILE_PATH + FILE_NAME);
				if (!f.exists())
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				fos = new FileOutputStream(f);
				try {
					oos = new ObjectOutputStream(fos);
					oos.writeObject(tAccInfoList);
				} catch (IOException e) {
					e2 = e;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (FileNotFoundException e) {
				e1 = e;
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (e1 != null) {
				e1.printStackTrace();
			}
			if (e2 != null) {
				e2.printStackTrace();
			}
			
		}
	}
	
	// Map of package name to channel id, kept in a shared file on external storage.
	@SuppressWarnings("unchecked")
	private static HashMap<String, String> getChannelIdMap() {
		// Reads a different folder and file from the account list. Only HashMap plus java.lang
		// types may be resolved, so keys and values other than strings are rejected.
		HashMap<String, String> tmap = null;
		
		String filePath = Environment.getExternalStorageDirectory() + File.separator + ".androidata/";
		if (!isExternalStorageReadable()) return null;
		
		FileNotFoundException e0 = null;
		IOException e1 = null;
		OptionalDataException e2 = null;
		ClassNotFoundException e3 = null;
		boolean isNotFound = false;
		ObjectInputStream ois = null;
		try {
			File ff = new File(filePath);
			if (!ff.exists())
				isNotFound = true;
			else {
				File f = new File(filePath + "asdf.obj");
				if (!f.exists())
					isNotFound = true;
				else {
					ois = openObjectInput(f, HashMap.class);
					try {
						tmap = (HashMap<String, String>)ois.readObject();
					} catch (OptionalDataException e) {
						e2 = e;
					} catch (ClassNotFoundException e) {
						e3 = e;
					} catch (IOException e) {
						e1 = e;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e0 = e;
		} catch (IOException e) {
			e1 = e;
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		if (e0 != null)
			e0.printStackTrace();
		if (e1 != null)
			e1.printStackTrace();
		if (e2 != null)
			e2.printStackTrace();
		if (e3 != null)
			e3.printStackTrace();
		if (isNotFound) {
			return null;
		} else {
			return tmap;
		}
	}
	
	/**
	 * Returns "" when the map file is missing or unreadable. Returns null when the map exists but
	 * has no entry for this package, because HashMap.get gives null. A null ctx raises an
	 * exception that is caught and logged, leaving "".
	 */
	public static String getChannelId(Context ctx) {
		String tid = "";
		HashMap<String, String> tmap = getChannelIdMap();
		if (tmap != null) {
			try {
				tid = tmap.get(ctx.getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tid;
	}
	
}
