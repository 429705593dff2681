/*
 * Handles one incoming push payload, given as a key/value map, and records its effect in the app's
 * private SharedPreferences, where lists and maps are kept as Gson JSON strings. handleMessage
 * first loads the chat list and the list of unopened senders, then picks exactly one branch from a
 * fixed if/else chain by which keys are present: chat message, like or match, request and its
 * answer, rating, boost comment, coin gift, block, warning or ban, image-opened notice, membership
 * level, read receipt, code contact, read status, verification, bonus counters, or a product-keyed
 * deduction. The branches share those two loaded lists and call helpers on a freshly created
 * MainScreen. applyBan turns a ban level into an end time and may delete the user's Firestore
 * document, and isInsideDirectory guards where a downloaded image may be written.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvebex.app.R;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

/**
 * Holds no fields; every call re-reads preferences, so separate instances or repeated calls see
 * the same stored state.
 */
public class MessageHandler {

	/**
	 * Dispatches one push payload by which keys are present and persists the result in the
	 * "com.ixvebex.app" preferences. Each write uses apply(), so the in-memory value changes at once
	 * and disk writes happen later. Lists that are missing from preferences are treated as empty.
	 */
	public void handleMessage(final HashMap data, Context context) {
		// applyBan opens the same preferences file name, so ban values it writes land next to the
		// lists this method maintains.
		final SharedPreferences sharedPreferences = context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

		final Gson gson = new Gson();
		// A new MainScreen is built only to call its helper methods and to serve as the enclosing
		// instance for StringListTypeToken; none of its own state is read here.
		MainScreen mainScreen = new MainScreen();

		String chatListString = sharedPreferences.getString("chatListArray", null);
		// Gson needs a full generic Type to rebuild a list of string maps; this one Type is reused
		// for the chat list and for every per-user "messagesArray_" history, so all of them share
		// one shape.
		Type type = new ArrayListTypeToken(this).getType();
		// Gson returns null for a null JSON string, so a key that was never written yields null
		// and is replaced by an empty list just below.
		ArrayList<HashMap<String, String>> chatListArray = gson.fromJson(chatListString, type);
		if (chatListArray == null) {
			chatListArray = new ArrayList<>();
		}
		chatListString = sharedPreferences.getString("notOpenedArray", null);
		// typeString serves every plain string list in this method: notOpenedArray,
		// receivedMsgFrom, chattedIds, deniedArray, requestedArray and the rest.
		final Type typeString = new StringListTypeToken(mainScreen).getType();
		ArrayList<String> notOpenedArray = gson.fromJson(chatListString, typeString);
		if (notOpenedArray == null) {
			notOpenedArray = new ArrayList<>();
		}

		ArrayList<String> chattingIDs = new ArrayList<>();
		final ArrayList<Long> chattingTimeInts = new ArrayList<>();
		// Builds two lists parallel to chatListArray, so indexOf on chattingIDs gives the position
		// to replace in chatListArray and the time to compare in chattingTimeInts. An entry
		// without a numeric "timeInt" makes Long.parseLong throw NumberFormatException and stops
		// the whole call.
		for (int j = 0; j < chatListArray.size(); j++) {
			chattingIDs.add(chatListArray.get(j).get("userID"));
			chattingTimeInts.add(Long.parseLong(chatListArray.get(j).get("timeInt")));
		}
		// The payload keys are read once here; later branches reuse these values, and the like,
		// block and opened-image branches treat the "y" value held in unserverMsgID as another
		// user's ID rather than a message ID.
		final String senderID = (String) data.get("i");
		final String unserverMsgID = (String) data.get("y");
		final String senderNameDic = (String) data.get("u");
		final String timeInt = (String) data.get("t");
		String text = (String) data.get("m");
		// singleTime stays 0 when there is no "t", so every later "singleTime > stored time" test
		// fails against any non-negative stored time and an existing chat list entry is then left
		// unchanged.
		long singleTime = 0;
		if (data.get("t") != null) {
			singleTime = Long.parseLong(timeInt);
			// newestTimestamp only moves forward: with 500 stored, an incoming "700" writes 700,
			// while "400" leaves 500.
			long newestTimeStamp = sharedPreferences.getLong("newestTimestamp", 0);
			if (Long.parseLong((String) data.get("t")) > newestTimeStamp) {
				sharedPreferences.edit().putLong("newestTimestamp", Long.parseLong((String) data.get("t"))).apply();
			}
		}
		// Every one of the five values must be present; a payload missing any of them falls
		// through to the key-based else chain instead.
		if (senderID != null && senderNameDic != null && unserverMsgID != null && text != null && timeInt != null) {//es ist eine nachricht
			sharedPreferences.edit().putString("name_" + senderID, senderNameDic).apply();//name speichern
			String messagesListString = sharedPreferences.getString("messagesArray_" + senderID, null);
			// Each sender's history lives under its own key, "messagesArray_" followed by the
			// sender ID, and it is appended to only further down.
			ArrayList<HashMap<String, String>> messagesArray = gson.fromJson(messagesListString, type);
			if (messagesArray == null) {
				messagesArray = new ArrayList<>();
			}
			// For image texts, collect the texts already stored in this sender's history so the
			// code can tell a first delivery from a repeated or already opened one.
			if (text.startsWith("img1357")) {
				ArrayList<String> opendImages = new ArrayList<>();
				for (int i = 0; i < messagesArray.size(); i++) {
					opendImages.add(messagesArray.get(i).get("text"));
				}
				// Without "d" the text gets a leading space, so the stored text no longer begins
				// with the marker and no download is started.
				if (data.get("d") == null) {
					text = " " + text;
				} else {

					// If the history already holds the opened form, the new text adopts it, so
					// "img1357X" becomes "img1357openedX" and a repeated delivery does not undo
					// the opened state.
					if (opendImages.contains(text.replace("img1357", "img1357opened"))) {
						text = text.replace("img1357", "img1357opened");
					} else if (!opendImages.contains(text)) {//bild herunterladen
						// The storage path is "s/", then the stored googleID, then the message
						// text; when no googleID is stored the default string is used instead.
						com.google.firebase.storage.StorageReference riversRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("s/" + sharedPreferences.getString("googleID", "abc") + "/" + text);

						ContextWrapper cw = new ContextWrapper(context);

						File directory = cw.getDir("s", Context.MODE_PRIVATE);
						File mypath = new File(directory, text + ".jpg");

						// Because text comes from the payload and becomes a file name, path parts
						// such as "../" could point outside the app's "s" directory; the download
						// starts only when the resolved path stays inside it.
						if (isInsideDirectory(directory, mypath)) {
							// getFile runs asynchronously and this method does not wait for it, so
							// the message entry below is saved before the image file exists.
							com.google.firebase.storage.FileDownloadTask task = riversRef.getFile(mypath);
							task.addOnSuccessListener(new NoOpSuccessListener(this));
							task.addOnFailureListener(new ImageDownloadFailureListener(this));
						}
					}
				}
			}
			// receivedMsgFrom lists senders who have written; only on a sender's first message is
			// the ID added there and, if it is not yet in chattedIds, registered through
			// addChattedId.
			String chattingWithNoResponseString = sharedPreferences.getString("receivedMsgFrom", null);
			ArrayList<String> chattingWithNoResponse = gson.fromJson(chattingWithNoResponseString, typeString);
			if (chattingWithNoResponse == null) {
				chattingWithNoResponse = new ArrayList<>();
			}
			if (!chattingWithNoResponse.contains(senderID)) {
				chattingWithNoResponse.add(senderID);
				chattingWithNoResponseString = gson.toJson(chattingWithNoResponse);
				sharedPreferences.edit().putString("receivedMsgFrom", chattingWithNoResponseString).apply();

				String chattedIDsString = sharedPreferences.getString("chattedIds", null);
				ArrayList<String> chattedIDs = gson.fromJson(chattedIDsString, typeString);
				if (chattedIDs == null) {
					chattedIDs = new ArrayList<>();
				}
				if (!chattedIDs.contains(senderID)) {
					mainScreen.addChattedId(senderID, sharedPreferences);
				}
			}


			// Chat list entries use the keys userName, userID, text, timeInt and msgID; the loop
			// at the top reads userID and timeInt back from these entries.
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("userName", senderNameDic);
			hashMap.put("userID", senderID);
			hashMap.put("text", text);
			hashMap.put("timeInt", timeInt);
			hashMap.put("msgID", unserverMsgID);
			if (!chattingIDs.contains(senderID)) {//wenn es diesen chat noch nicht gab --> hinzufügen
				chatListArray.add(hashMap);
				chatListString = gson.toJson(chatListArray);
				sharedPreferences.edit().putString("chatListArray", chatListString).apply();
			} else {//wenn es diesen chat schon gab. neuste nachricht wird angezeigt.

				int position = chattingIDs.indexOf(senderID);
				// The replacement needs a strictly newer time: with 1000 stored, an incoming 900
				// or 1000 keeps the old entry and 1100 replaces it.
				if (singleTime > chattingTimeInts.get(position)) {//ich will nur, dass in der chat liste steht, was die letzte nachricht war
					chatListArray.set(position, hashMap);
					chatListString = gson.toJson(chatListArray);
					sharedPreferences.edit().putString("chatListArray", chatListString).apply();
				}
			}

			// Collect the msgIDs already in the history so a redelivered push with the same "y"
			// value is not stored twice.
			ArrayList<String> msgIDs2 = new ArrayList();
			for (int i = 0; i < messagesArray.size(); i++) {
				msgIDs2.add(messagesArray.get(i).get("msgID"));
			}

			// History entries use "time" and "sender" rather than the chat list's "timeInt" and
			// "userID".
			HashMap<String, String> hashMap2 = new HashMap<>();
			hashMap2.put("text", text);
			hashMap2.put("time", timeInt);
			hashMap2.put("sender", "" + senderID);
			hashMap2.put("msgID", unserverMsgID);

			if (!msgIDs2.contains(unserverMsgID)) {
				// Adding at index size() appends, so the history stays in arrival order; the
				// sender is marked unopened only when a new entry was really added.
				messagesArray.add(messagesArray.size(), hashMap2);
				messagesListString = gson.toJson(messagesArray);
				sharedPreferences.edit().putString("messagesArray_" + senderID, messagesListString).apply();

				if (!notOpenedArray.contains(senderID)) {
					notOpenedArray.add(senderID);
					chatListString = gson.toJson(notOpenedArray);
					sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
				}
			}


		} else {
			// Like branch: needs "n" and "v". likedMeDic maps a user ID to that user's stored
			// payload map and is loaded even when nothing is later written back.
			if (data.get("n") != null && data.get("v") != null) {

				String likedMeDictString = sharedPreferences.getString("likedMeDic", null);
				Type likedMeType = new NestedMapTypeToken(this).getType();
				HashMap<String, HashMap<String, Object>> likedMeDict = gson.fromJson(likedMeDictString, likedMeType);
				if (likedMeDict == null) {
					likedMeDict = new HashMap<>();
				}
				// Only the s-keys that are present are collected, in key order, so the list has no
				// gaps: if only s0 and s2 exist, the list has two items and s2's value sits at
				// index 1.
				ArrayList<String> s = new ArrayList<>();
				if (data.get("s0") != null) {
					s.add((String) data.get("s0"));
				}
				if (data.get("s1") != null) {
					s.add((String) data.get("s1"));
				}
				if (data.get("s2") != null) {
					s.add((String) data.get("s2"));
				}
				if (data.get("s3") != null) {
					s.add((String) data.get("s3"));
				}
				if (data.get("s4") != null) {
					s.add((String) data.get("s4"));
				}
				if (data.get("s5") != null) {
					s.add((String) data.get("s5"));
				}

				// Only lA0 to lA2 are collected into this list.
				ArrayList<String> lArray = new ArrayList<>();
				if (data.get("lA0") != null) {
					lArray.add((String) data.get("lA0"));
				}
				if (data.get("lA1") != null) {
					lArray.add((String) data.get("lA1"));
				}
				if (data.get("lA2") != null) {
					lArray.add((String) data.get("lA2"));
				}

				// iA0 to iA5 are gathered the same way, skipping missing keys.
				ArrayList<String> iArray = new ArrayList<>();
				if (data.get("iA0") != null) {
					iArray.add((String) data.get("iA0"));
				}
				if (data.get("iA1") != null) {
					iArray.add((String) data.get("iA1"));
				}
				if (data.get("iA2") != null) {
					iArray.add((String) data.get("iA2"));
				}
				if (data.get("iA3") != null) {
					iArray.add((String) data.get("iA3"));
				}
				if (data.get("iA4") != null) {
					iArray.add((String) data.get("iA4"));
				}
				if (data.get("iA5") != null) {
					iArray.add((String) data.get("iA5"));
				}
				// cA0 to cA5 are gathered the same way, skipping missing keys.
				ArrayList<String> cArray = new ArrayList<>();
				if (data.get("cA0") != null) {
					cArray.add((String) data.get("cA0"));
				}
				if (data.get("cA1") != null) {
					cArray.add((String) data.get("cA1"));
				}
				if (data.get("cA2") != null) {
					cArray.add((String) data.get("cA2"));
				}
				if (data.get("cA3") != null) {
					cArray.add((String) data.get("cA3"));
				}
				if (data.get("cA4") != null) {
					cArray.add((String) data.get("cA4"));
				}
				if (data.get("cA5") != null) {
					cArray.add((String) data.get("cA5"));
				}
				// likedDict starts as a copy of the whole payload; the numbered keys are then
				// removed and replaced by the four list values, and "y" and "z" are dropped as
				// well, since the user ID becomes the map key or the preference key instead.
				HashMap<String, Object> likedDict = new HashMap<>();
				likedDict.putAll(data);
				likedDict.remove("iA0");
				likedDict.remove("iA1");
				likedDict.remove("iA2");
				likedDict.remove("iA3");
				likedDict.remove("iA4");
				likedDict.remove("iA5");
				likedDict.remove("s0");
				likedDict.remove("s1");
				likedDict.remove("s2");
				likedDict.remove("s3");
				likedDict.remove("s4");
				likedDict.remove("s5");
				likedDict.remove("lA0");
				likedDict.remove("lA1");
				likedDict.remove("lA2");
				likedDict.remove("lA3");
				likedDict.remove("lA4");
				likedDict.remove("lA5");
				likedDict.remove("cA0");
				likedDict.remove("cA1");
				likedDict.remove("cA2");
				likedDict.remove("cA3");
				likedDict.remove("cA4");
				likedDict.remove("cA5");
				likedDict.remove("y");
				likedDict.remove("z");


				likedDict.put("s", s);
				likedDict.put("cA", cArray);
				likedDict.put("iA", iArray);
				likedDict.put("lA", lArray);
				// The stored "t" falls back to the device's current time in milliseconds, so the
				// entry always carries a time even when the payload had none.
				if (timeInt != null) {
					likedDict.put("t", timeInt);
				} else {//wenn es keinen Zeitstempel gab, wird ein Zeitstempel hinzugefügt:
					likedDict.put("t", String.valueOf(Calendar.getInstance().getTimeInMillis()));
				}

				//block entfernen, falls es einen gab
				sharedPreferences.edit().remove("heBlockedMe_" + unserverMsgID).apply();

				// With "z" present this is a match path: the ID is removed from the "loveIDs"
				// list, and the chat text depends on "z" and "zb".
				if (data.get("z") != null) {
					mainScreen.removeIdFromList(unserverMsgID, "loveIDs", context);
					String loveComment;
					// A non-empty "zb" gets a prefix chosen by whether "z" equals "m", and its
					// text is also appended to that user's history below.
					if (data.get("zb") != null && !((String) data.get("zb")).equals("")) {
						if (((String) data.get("z")).equals("m")) {
							loveComment = "MATCH & POWER-BOOSTER:\n" + (String) data.get("zb");
						} else {
							loveComment = "POWER-BOOSTER:\n" + (String) data.get("zb");
						}


						// Here unserverMsgID acts as the other user's ID, so the history key is
						// the same "messagesArray_" key that user's chat messages use.
						String loveMsgString = sharedPreferences.getString("messagesArray_" + unserverMsgID, null);
						ArrayList<HashMap<String, String>> loveMsgArray = gson.fromJson(loveMsgString, type);
						if (loveMsgArray == null) {
							loveMsgArray = new ArrayList<>();
						}

						String receivedMsgString = sharedPreferences.getString("receivedMsgFrom", null);
						ArrayList<String> receivedMsgArray = gson.fromJson(receivedMsgString, typeString);
						if (receivedMsgArray == null) {
							receivedMsgArray = new ArrayList<>();
						}
						if (!receivedMsgArray.contains(unserverMsgID)) {
							receivedMsgArray.add(unserverMsgID);
							receivedMsgString = gson.toJson(receivedMsgArray);
							sharedPreferences.edit().putString("receivedMsgFrom", receivedMsgString).apply();

							if (!notOpenedArray.contains(unserverMsgID)) {
								notOpenedArray.add(unserverMsgID);
								chatListString = gson.toJson(notOpenedArray);
								sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
							}

						}

						ArrayList<String> loveMsgKeys = new ArrayList();
						for (int i = 0; i < loveMsgArray.size(); i++) {
							loveMsgKeys.add(loveMsgArray.get(i).get("msgID"));
						}

						//un wir müssen diese nachricht dem array noch adden:
						HashMap<String, String> loveHashMap = new HashMap<>();
						loveHashMap.put("text", loveComment);
						loveHashMap.put("time", (String) likedDict.get("t"));
						loveHashMap.put("sender", "" + unserverMsgID);
						// The history msgID combines the user ID and the timestamp, so a repeated
						// push with the same "t" is not appended again; without "t" the string
						// ends in "_null".
						loveHashMap.put("msgID", unserverMsgID + "_" + timeInt);

						if (!loveMsgKeys.contains(unserverMsgID + "_" + timeInt)) {
							loveMsgArray.add(loveMsgArray.size(), loveHashMap);
							loveMsgString = gson.toJson(loveMsgArray);
							sharedPreferences.edit().putString("messagesArray_" + unserverMsgID, loveMsgString).apply();

							if (!notOpenedArray.contains(unserverMsgID)) {
								notOpenedArray.add(unserverMsgID);
								chatListString = gson.toJson(notOpenedArray);
								sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
							}

						}


						if (((String) data.get("zb")).equals("") && !((String) data.get("z")).equals("m")) {
							loveComment = context.getString(R.string.BOOST_TITLE, data.get("n")) + " " + context.getString(R.string.START_CONVERSATION);
						}


					} else if (data.get("zb") != null && !((String) data.get("z")).equals("m")) {
						loveComment = context.getString(R.string.BOOST_TITLE, data.get("n")) + " " + context.getString(R.string.START_CONVERSATION);
					} else {
						loveComment = context.getString(R.string.DU_HAST_MATCH);
					}

					// The chat list entry follows the same add-or-replace-if-newer rule as
					// messages, but here the user is also marked unopened in both cases.
					HashMap<String, String> hashLoveMap = new HashMap<>();
					hashLoveMap.put("userName", (String) data.get("n"));
					hashLoveMap.put("userID", unserverMsgID);
					hashLoveMap.put("text", loveComment);
					hashLoveMap.put("timeInt", (String) likedDict.get("t"));
					if (!chattingIDs.contains(unserverMsgID)) {//wenn es diesen chat noch nicht gab --> hinzufügen
						chatListArray.add(hashLoveMap);
						chatListString = gson.toJson(chatListArray);
						sharedPreferences.edit().putString("chatListArray", chatListString).apply();
						if (!notOpenedArray.contains(unserverMsgID)) {
							notOpenedArray.add(unserverMsgID);
							chatListString = gson.toJson(notOpenedArray);
							sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
						}
					} else {//wenn es diesen chat schon gab. neuste nachricht wird angezeigt.
						int position = chattingIDs.indexOf(unserverMsgID);
						// singleTime comes only from "t", so a like without "t" never replaces an
						// existing chat entry, even though likedDict got a fallback time.
						if (singleTime > chattingTimeInts.get(position)) {//ich will nur, dass in der chat liste steht, was die letzte nachricht war
							chatListArray.set(position, hashLoveMap);
							chatListString = gson.toJson(chatListArray);
							sharedPreferences.edit().putString("chatListArray", chatListString).apply();
							if (!notOpenedArray.contains(unserverMsgID)) {
								notOpenedArray.add(unserverMsgID);
								chatListString = gson.toJson(notOpenedArray);
								sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
							}
						}
					}

					String chattedIDsString = sharedPreferences.getString("chattedIds", null);
					ArrayList<String> chattedIDs = gson.fromJson(chattedIDsString, typeString);
					if (chattedIDs == null) {
						chattedIDs = new ArrayList<>();
					}
					if (!chattedIDs.contains(unserverMsgID)) {
						mainScreen.addChattedId(unserverMsgID, sharedPreferences);
					}


					// A matched user leaves the pending likes: it is removed from likedMeDic and,
					// if listed, from notClickedArray.
					if (likedMeDict.containsKey(unserverMsgID)) {
						likedMeDict.remove(unserverMsgID);
						likedMeDictString = gson.toJson(likedMeDict);
						sharedPreferences.edit().putString("likedMeDic", likedMeDictString).apply();

						String notClickedArrayString = sharedPreferences.getString("notClickedArray", null);
						ArrayList<String> notClickedArray = gson.fromJson(notClickedArrayString, typeString);
						if (notClickedArray == null) {
							notClickedArray = new ArrayList<>();
						}
						if (notClickedArray.contains(unserverMsgID)) {
							notClickedArray.remove(unserverMsgID);
							notClickedArrayString = gson.toJson(notClickedArray);
							sharedPreferences.edit().putString("notClickedArray", notClickedArrayString).apply();
						}
					}


					// l1 and l2 are dropped before likedDict is saved under a preference key that
					// is the raw user ID.
					likedDict.remove("l1");
					likedDict.remove("l2");

					sharedPreferences.edit().putString(unserverMsgID, gson.toJson(likedDict)).apply();
				} else {
					// Plain like: it needs both l1 and l2, otherwise nothing is stored.
					if (data.get("l1") != null && data.get("l2") != null) {

						ArrayList<String> loveID = new ArrayList<>();
						// loadIdList fills loveID in place from the "loveIDs" list; if the ID is
						// already there, the like is ignored.
						mainScreen.loadIdList("loveIDs", loveID, context);
						if (loveID.contains(unserverMsgID)) {//wenn ich die person schon gelovet habe...

						} else {
							String notClickedArrayString = sharedPreferences.getString("notClickedArray", null);
							ArrayList<String> notClickedArray = gson.fromJson(notClickedArrayString, typeString);
							if (notClickedArray == null) {
								notClickedArray = new ArrayList<>();
							}
							ArrayList<Double> lDoubleArray = new ArrayList<>();
							// l1 and l2 become a two-element list of doubles at indexes 0 and 1
							// under "l"; a non-numeric value makes parseDouble throw.
							lDoubleArray.add(0, Double.parseDouble((String) data.get("l1")));
							lDoubleArray.add(1, Double.parseDouble((String) data.get("l2")));

							likedDict.remove("l1");
							likedDict.remove("l2");
							likedDict.put("l", lDoubleArray);

							// Only a like from a user that is not yet in likedMeDic and not yet
							// unclicked counts as new and may raise the "redLikeInt" flag.
							if (!likedMeDict.containsKey(unserverMsgID) && !notClickedArray.contains(unserverMsgID)) {
								notClickedArray.add(unserverMsgID);


								notClickedArrayString = gson.toJson(notClickedArray);
								sharedPreferences.edit().putString("notClickedArray", notClickedArrayString).apply();
								// When filterLikes is "2", the flag is raised only for likes that
								// pass the user's filters; with any other value, including the
								// default "0", every new like raises it.
								String filterLikesInt = sharedPreferences.getString("filterLikes", "0");
								if (filterLikesInt.equals("2")) {
									boolean okToRed = false;

									String gender;
									if (likedDict.get("w") != null) {
										gender = String.valueOf(likedDict.get("w"));
									} else {
										gender = "?";
									}

									// The age from "v" must lie in [lowerAge, upperAge], default
									// 17 to 99, and the gender from "w" ("?" when missing) must
									// match searchGender unless that is empty. For example, "v" =
									// "25" with bounds 18 to 30 passes the age test; the language
									// result below then decides the final okToRed.
									if (Integer.parseInt(String.valueOf(likedDict.get("v"))) >= sharedPreferences.getInt("lowerAge", 17) && Integer.parseInt(String.valueOf(likedDict.get("v"))) <= sharedPreferences.getInt("upperAge", 99) && (sharedPreferences.getString("searchGender", "").equals("") || sharedPreferences.getString("searchGender", "").equals(gender))) {
										okToRed = true;
										ArrayList<String> onlyfilteredByLanguage = mainScreen.filterByLanguage(sharedPreferences, s);
										if (onlyfilteredByLanguage.size() > 0) {
											okToRed = true;
										} else {
											okToRed = false;
										}
									}

									if (okToRed) {
										sharedPreferences.edit().putString("redLikeInt", "2").apply();
									}
								} else {
									sharedPreferences.edit().putString("redLikeInt", "2").apply();
								}
							}
							// The like data is stored or refreshed in likedMeDic even when it was
							// already there, so the latest payload for that user wins.
							likedMeDict.put(unserverMsgID, likedDict);
							likedMeDictString = gson.toJson(likedMeDict);
							sharedPreferences.edit().putString("likedMeDic", likedMeDictString).apply();
						}

					}
				}
			} else if (data.get("a") != null) {


				ArrayList<String> allRequestsArray = new ArrayList<>();
				String requestsString = sharedPreferences.getString("allRequestsArray", null);
				allRequestsArray = gson.fromJson(requestsString, typeString);
				if (allRequestsArray == null) {
					allRequestsArray = new ArrayList<>();
				}

				if (allRequestsArray.contains(unserverMsgID)) {

				} else {
					allRequestsArray.add(unserverMsgID);
					sharedPreferences.edit().putString("allRequestsArray", gson.toJson(allRequestsArray)).apply();

					// Age and gender from "v" and "w" are saved for the sender before the type of
					// request is checked, so the "a" = "d" and "a" = "y" answers save them too.
					sharedPreferences.edit().putString("age_" + senderID, (String) data.get("v")).apply();
					sharedPreferences.edit().putString("gender_" + senderID, (String) data.get("w")).apply();

					// "a" equal to "a" is an incoming request; its chat text depends on whether
					// "zb" is present.
					if (((String) data.get("a")).equals("a")) {
						HashMap<String, String> interessehashMap = new HashMap<>();

						interessehashMap.put("userName", senderNameDic);
						interessehashMap.put("userID", senderID);
						interessehashMap.put("timeInt", timeInt);
						interessehashMap.put("msgID", unserverMsgID);
						if (data.get("ve") != null) {
							interessehashMap.put("ve", (String) data.get("ve"));
						}
						String string;
						// With "zb" present, the text is the boost text when "zb" is empty and the
						// prefixed "zb" text otherwise; it is also appended to the sender's
						// history under the ID "sender_time".
						if (data.get("zb") != null) {
							if (((String) data.get("zb")).equals("")) {
								string = context.getString(R.string.BOOST_TITLE, data.get("n")) + " " + context.getString(R.string.START_CONVERSATION);

							} else {
								string = "POWER-BOOSTER:\n" + (String) data.get("zb");
							}

							String msgListString = sharedPreferences.getString("messagesArray_" + senderID, null);
							ArrayList<HashMap<String, String>> messagesArray = gson.fromJson(msgListString, type);
							if (messagesArray == null) {
								messagesArray = new ArrayList<>();
							}

							String receivedMsgString = sharedPreferences.getString("receivedMsgFrom", null);
							ArrayList<String> receivedMsgArray = gson.fromJson(receivedMsgString, typeString);
							if (receivedMsgArray == null) {
								receivedMsgArray = new ArrayList<>();
							}
							if (!receivedMsgArray.contains(senderID)) {
								receivedMsgArray.add(senderID);
								receivedMsgString = gson.toJson(receivedMsgArray);
								sharedPreferences.edit().putString("receivedMsgFrom", receivedMsgString).apply();
							}

							ArrayList<String> msgIDs = new ArrayList();
							for (int i = 0; i < messagesArray.size(); i++) {
								msgIDs.add(messagesArray.get(i).get("msgID"));
							}

							//un wir müssen diese nachricht dem array noch adden:
							HashMap<String, String> hashMap = new HashMap<>();
							hashMap.put("text", string);
							hashMap.put("time", timeInt);
							hashMap.put("sender", "" + senderID);
							hashMap.put("msgID", senderID + "_" + timeInt);

							if (!msgIDs.contains(senderID + "_" + timeInt)) {
								messagesArray.add(messagesArray.size(), hashMap);
								msgListString = gson.toJson(messagesArray);
								sharedPreferences.edit().putString("messagesArray_" + senderID, msgListString).apply();

								if (!notOpenedArray.contains(senderID)) {
									notOpenedArray.add(senderID);
									chatListString = gson.toJson(notOpenedArray);
									sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
								}

							}

						} else {//es ist eine normale anfrage:
							// The entry gets "a" = "a"; the text resource is chosen by "aa", and
							// for "u" a distance label from getDistanceLabel is appended when "au"
							// is present, for example "(label)" after the base text.
							interessehashMap.put("a", "a");
							if (data.get("aa") != null) {
								if (((String) data.get("aa")).equals("u")) {
									string = context.getString(R.string.ANFRAGE_ERHALTEN_UMGEBUNG);
									if (data.get("au") != null) {
										double distance = Double.parseDouble((String) data.get("au"));
										string = string + " (" + mainScreen.getDistanceLabel(distance, sharedPreferences, context) + ")";
									}
								} else if (((String) data.get("aa")).equals("l")) {
									string = context.getString(R.string.ANFRAGE_ERHALTEN_LIVE);
								} else if (((String) data.get("aa")).equals("f")) {
									string = context.getString(R.string.ANFRAGE_ERHALTEN_FEED);
								} else {
									string = context.getString(R.string.ANFRAGE_ERHALTEN);
								}
							} else {
								string = context.getString(R.string.ANFRAGE_ERHALTEN);
							}
						}
						// Both request kinds set the text here and then share the
						// add-or-replace-if-newer update of the chat list.
						interessehashMap.put("text", string);

						if (!chattingIDs.contains(senderID)) {//wenn es diesen chat noch nicht gab --> hinzufügen
							chatListArray.add(interessehashMap);
							chatListString = gson.toJson(chatListArray);
							sharedPreferences.edit().putString("chatListArray", chatListString).apply();

							if (!notOpenedArray.contains(senderID)) {
								notOpenedArray.add(senderID);
								chatListString = gson.toJson(notOpenedArray);
								sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
							}
						} else {//wenn es diesen chat schon gab. neuste nachricht wird angezeigt.
							int position = chattingIDs.indexOf(senderID);
							if (singleTime > chattingTimeInts.get(position)) {//ich will nur, dass in der chat liste steht, was die letzte nachricht war
								chatListArray.set(position, interessehashMap);
								chatListString = gson.toJson(chatListArray);
								sharedPreferences.edit().putString("chatListArray", chatListString).apply();

								if (!notOpenedArray.contains(senderID)) {
									notOpenedArray.add(senderID);
									chatListString = gson.toJson(notOpenedArray);
									sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
								}
							}
						}
					} else {//es war eine Ablehnung oder Akzeptierung


						// "d" adds the sender to deniedArray and removes it from requestedArray;
						// "y" does the reverse for deniedArray and also registers the sender as
						// chatted. Any other value only keeps the writes made above.
						String string = (String) data.get("a");
						if (string.equals("d")) {
							String deniedString = sharedPreferences.getString("deniedArray", null);
							ArrayList<String> deniedArray = gson.fromJson(deniedString, typeString);
							if (deniedArray == null) {
								deniedArray = new ArrayList<>();
							}
							if (!deniedArray.contains(senderID)) {
								deniedArray.add(senderID);
								deniedString = gson.toJson(deniedArray);
								sharedPreferences.edit().putString("deniedArray", deniedString).apply();
							}

							String requestedString = sharedPreferences.getString("requestedArray", null);
							ArrayList<String> requestedArray = gson.fromJson(requestedString, typeString);
							if (requestedArray == null) {
								requestedArray = new ArrayList<>();
							}
							if (requestedArray.contains(senderID)){
								requestedArray.remove(senderID);
								requestedString = gson.toJson(requestedArray);
								sharedPreferences.edit().putString("requestedArray", requestedString).apply();
							}

							// The chat entry carries "a" = "d", so entries for a denied request
							// can be told apart from the "a" = "y" and "a" = "a" entries.
							HashMap<String, String> hashMap = new HashMap<>();
							hashMap.put("a", "d");
							hashMap.put("userName", senderNameDic);
							hashMap.put("userID", senderID);
							hashMap.put("text", context.getString(R.string.HAT_ANFRAGE_ABGELEHNT));
							hashMap.put("timeInt", timeInt);
							hashMap.put("msgID", unserverMsgID);

							if (!chattingIDs.contains(senderID)) {//wenn es diesen chat noch nicht gab --> hinzufügen
								chatListArray.add(hashMap);
								chatListString = gson.toJson(chatListArray);
								sharedPreferences.edit().putString("chatListArray", chatListString).apply();

								if (!notOpenedArray.contains(senderID)) {
									notOpenedArray.add(senderID);
									chatListString = gson.toJson(notOpenedArray);
									sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
								}
							} else {//wenn es diesen chat schon gab. neuste nachricht wird angezeigt.
								int position = chattingIDs.indexOf(senderID);
								if (singleTime > chattingTimeInts.get(position)) {//ich will nur, dass in der chat liste steht, was die letzte nachricht war
									chatListArray.set(position, hashMap);
									chatListString = gson.toJson(chatListArray);
									sharedPreferences.edit().putString("chatListArray", chatListString).apply();

									if (!notOpenedArray.contains(senderID)) {
										notOpenedArray.add(senderID);
										chatListString = gson.toJson(notOpenedArray);
										sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
									}
								}
							}

						} else if (string.equals("y")){//anfrage bestätigung:
							String chattedIDsString = sharedPreferences.getString("chattedIds", null);
							ArrayList<String> chattedIDs = gson.fromJson(chattedIDsString, typeString);
							if (chattedIDs == null) {
								chattedIDs = new ArrayList<>();
							}
							if (!chattedIDs.contains(senderID)) {
								mainScreen.addChattedId(senderID, sharedPreferences);
							}

							String deniedString = sharedPreferences.getString("deniedArray", null);
							ArrayList<String> deniedArray = gson.fromJson(deniedString, typeString);
							if (deniedArray == null) {
								deniedArray = new ArrayList<>();
							}
							if (deniedArray.contains(senderID)){
								deniedArray.remove(senderID);
								deniedString = gson.toJson(deniedArray);
								sharedPreferences.edit().putString("deniedArray", deniedString).apply();
							}


							String requestedString = sharedPreferences.getString("requestedArray", null);
							ArrayList<String> requestedArray = gson.fromJson(requestedString, typeString);
							if (requestedArray == null) {
								requestedArray = new ArrayList<>();
							}
							if (requestedArray.contains(senderID)){
								requestedArray.remove(senderID);
								requestedString = gson.toJson(requestedArray);
								sharedPreferences.edit().putString("requestedArray", requestedString).apply();
							}

							// The chat entry carries "a" = "y"; it is added or replaced by the
							// same newer-time rule as in the other branches.
							HashMap<String, String> hashMap = new HashMap<>();
							hashMap.put("a", "y");
							hashMap.put("userName", senderNameDic);
							hashMap.put("userID", senderID);
							hashMap.put("text", context.getString(R.string.ANFRAGE_WURDE_AKZEPTIERT));
							hashMap.put("timeInt", timeInt);
							hashMap.put("msgID", unserverMsgID);

							if (!chattingIDs.contains(senderID)) {//wenn es diesen chat noch nicht gab --> hinzufügen
								chatListArray.add(hashMap);
								chatListString = gson.toJson(chatListArray);
								sharedPreferences.edit().putString("chatListArray", chatListString).apply();

								if (!notOpenedArray.contains(senderID)) {
									notOpenedArray.add(senderID);
									chatListString = gson.toJson(notOpenedArray);
									sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
								}
							} else {//wenn es diesen chat schon gab. neuste nachricht wird angezeigt.

								int position = chattingIDs.indexOf(senderID);
								if (singleTime > chattingTimeInts.get(position)) {//ich will nur, dass in der chat liste steht, was die letzte nachricht war
									chatListArray.set(position, hashMap);
									chatListString = gson.toJson(chatListArray);
									sharedPreferences.edit().putString("chatListArray", chatListString).apply();

									if (!notOpenedArray.contains(senderID)) {
										notOpenedArray.add(senderID);
										chatListString = gson.toJson(notOpenedArray);
										sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
									}
								}
							}
						}
					}
				}
			} else if (data.get("bb") != null){//wenn es eine bewertung ist

				// Ratings keep a set of sender IDs in newRatingArr; an ID already listed is not
				// added again.
				String ratingArrString = sharedPreferences.getString("newRatingArr", null);
				ArrayList<String> ratingArr = gson.fromJson(ratingArrString, typeString);
				if (ratingArr == null) {
					ratingArr = new ArrayList<>();
				}
				if (ratingArr.contains(senderID)) {

				} else {
					ratingArr.add(senderID);
					sharedPreferences.edit().putString("newRatingArr", gson.toJson(ratingArr)).apply();
				}
			} else if (data.get("z") != null && senderID != null) { //wenn es ein kommentar zum boost ist:
				if (!senderID.equals(sharedPreferences.getString("googleID", "abc"))) {

					Type commentType = new HashMapTypeToken2(this).getType();
					HashMap<String, HashMap<String, String>> commentDic = new HashMap<>();

					String commentDicString = sharedPreferences.getString("commentDic", null);
					commentDic = gson.fromJson(commentDicString, commentType);
					if (commentDic == null) {
						commentDic = new HashMap<>();
					}
					HashMap<String, String> commentKeyDic = new HashMap<>();
					commentKeyDic.put("i", (String) data.get("i"));
					commentKeyDic.put("z", (String) data.get("z"));
					commentKeyDic.put("o", (String) data.get("o"));
					commentKeyDic.put("t", (String) data.get("t"));
					commentDic.put((String) data.get("y"), commentKeyDic);
					sharedPreferences.edit().putString("commentDic", gson.toJson(commentDic)).apply();
					Type notOpenedCommentsType = new StringMapToken(this).getType();
					HashMap<String, String> notOpenedCommentsDic = new HashMap<>();

					String notOpenedCommentString = sharedPreferences.getString("notOpenedComments", null);
					notOpenedCommentsDic = gson.fromJson(notOpenedCommentString, notOpenedCommentsType);
					if (notOpenedCommentsDic == null) {
						notOpenedCommentsDic = new HashMap<>();
					}

					// notOpenedComments maps each comment ID to its time, and redOpenedComments is
					// set to "2" for every stored comment.
					notOpenedCommentsDic.put((String) data.get("y"), (String) data.get("t"));
					sharedPreferences.edit().putString("notOpenedComments", gson.toJson(notOpenedCommentsDic)).apply();

					sharedPreferences.edit().putString("redOpenedComments", "2").apply();
				}
			} else if (data.get("m1") != null) {//wenn man coins geschenkt bekam
				// The "m1" value is added to restCoins, which starts at 0; a non-numeric value
				// makes parseInt throw.
				int newCoinInt = Integer.parseInt((String) data.get("m1"));
				sharedPreferences.edit().putInt("restCoins", sharedPreferences.getInt("restCoins", 0) + newCoinInt).apply();
			} else if (data.get("b") != null) {//wenn es geblocked wurde
				// Only "b" equal to "y" sets the block marker for the "y" user; any other value
				// removes it.
				if (((String) data.get("b")).equals("y")) {
					sharedPreferences.edit().putString("heBlockedMe_" + (String) data.get("y"), "yes").apply();
				} else {
					sharedPreferences.edit().remove("heBlockedMe_" + (String) data.get("y")).apply();
				}
			} else if (data.get("w") != null) {
				if ("w".equals(data.get("w"))) {
					sharedPreferences.edit().putString("warning", (String) data.get("w")).apply();
				} else if ("u".equals(data.get("w"))) {
					sharedPreferences.edit().remove("banned").apply();
				} else if ("i".equals(data.get("w"))) {
					sharedPreferences.edit().putLong("warningLong", mainScreen.getNewestTimestamp(context).getTime()).apply();
				} else {//bann mit dauer

					// A ban needs "t" as its start time; without it nothing is written.
					if (timeInt == null) {
						return;
					}
					applyBan((String) data.get("w"), timeInt, context, 0);
					return;
				}
			} else if (data.get("wF") != null) {//bann vom feed

				// A feed ban uses banType 2, so applyBan writes "bannedFeed" instead of "banned".
				if (timeInt != null) applyBan((String) data.get("wF"), timeInt, context, 2);
				return;

			} else if (data.get("d") != null) {//jmd hat das bild geöffnet

				// The chat list is searched by its text field, so the entry is updated only when
				// that user's latest chat text is exactly this image; "img1357X" then becomes
				// "img1357openedX".
				ArrayList<String> opendMsgIDs = new ArrayList();
				for (int i = 0; i < chatListArray.size(); i++) {
					opendMsgIDs.add(chatListArray.get(i).get("text"));
				}

				String senderID2 = (String) data.get("d");
				String unserverMsgID2 = (String) data.get("y");

				if (opendMsgIDs.contains(unserverMsgID2)) {

					int position = opendMsgIDs.indexOf(unserverMsgID2);
					HashMap<String, String> img1357;
					img1357 = chatListArray.get(position);
					img1357.put("text", "img1357opened" + unserverMsgID2.replace("img1357", ""));
					chatListArray.set(position, img1357);
					chatListString = gson.toJson(chatListArray);
					sharedPreferences.edit().putString("chatListArray", chatListString).apply();

				}



				// The history belongs to the user named in "d"; if no entry has this image text,
				// the method returns without changing it.
				String msgListString = sharedPreferences.getString("messagesArray_" + senderID2, null);
				ArrayList<HashMap<String, String>> messagesArray = gson.fromJson(msgListString, type);
				if (messagesArray == null) {
					messagesArray = new ArrayList<>();
				}
				ArrayList<String> msgIDs = new ArrayList();
				for (int i = 0; i < messagesArray.size(); i++) {
					msgIDs.add(messagesArray.get(i).get("text"));
				}
				if (!msgIDs.contains(unserverMsgID2)) {
					return;
				}
				int position = msgIDs.indexOf(unserverMsgID2);
				HashMap<String, String> hashMap = messagesArray.get(position);
				hashMap.put("text", "img1357opened" + unserverMsgID2.replace("img1357", ""));
				messagesArray.set(position, hashMap);
				msgListString = gson.toJson(messagesArray);
				sharedPreferences.edit().putString("messagesArray_" + senderID2, msgListString).apply();



			} else if (data.get("vip") != null) {

				// "0" clears both levels. Above 20, 20 is subtracted and stored as premiumKey, so
				// "23" gives premiumKey "3"; 20 or less is stored as vipKey, so "20" gives vipKey
				// "20". Exactly one key remains set.
				if (((String) data.get("vip")).equals("0")) {
					sharedPreferences.edit().remove("vipKey").apply();
					sharedPreferences.edit().remove("premiumKey").apply();
				} else {
					int vipINT = Integer.parseInt(String.valueOf(data.get("vip")));
					if (vipINT > 20) {//wenn es ein normaler premium typ war:
						vipINT = vipINT - 20;
						sharedPreferences.edit().putString("premiumKey", String.valueOf(vipINT)).apply();
						sharedPreferences.edit().remove("vipKey").apply();
					} else {
						sharedPreferences.edit().putString("vipKey", String.valueOf(data.get("vip"))).apply();
						sharedPreferences.edit().remove("premiumKey").apply();
					}
				}
			} else if (unserverMsgID != null && senderID != null && timeInt != null && senderNameDic == null) {//lesebestätigung: nachricht als gelesen markieren

				String msgListString = sharedPreferences.getString("messagesArray_" + senderID, null);
				ArrayList<HashMap<String, String>> messagesArray = gson.fromJson(msgListString, type);
				if (messagesArray == null) {
					messagesArray = new ArrayList<>();
				}
				ArrayList<String> msgIDs = new ArrayList();
				for (int i = 0; i < messagesArray.size(); i++) {
					msgIDs.add(messagesArray.get(i).get("msgID"));
				}
				if (msgIDs.contains(unserverMsgID)) {
					int position = msgIDs.indexOf(unserverMsgID);
					HashMap<String, String> hashMap = messagesArray.get(position);
					hashMap.put("s", "1");
					hashMap.put("time", timeInt);
					messagesArray.set(position, hashMap);
					msgListString = gson.toJson(messagesArray);
					sharedPreferences.edit().putString("messagesArray_" + senderID, msgListString).apply();
				}
				if (chattingIDs.contains(senderID)) {
					int position = chattingIDs.indexOf(senderID);
					HashMap<String, String> chatEntry = chatListArray.get(chattingIDs.indexOf(senderID));
					if (chatEntry.get("msgID") != null && chatEntry.get("msgID").equals(unserverMsgID)) {
						chatEntry.put("s", "1");
						chatEntry.put("timeInt", timeInt);
						chatListArray.set(position, chatEntry);
						sharedPreferences.edit().putString("chatListArray", gson.toJson(chatListArray)).apply();
					}
				}
			} else if ((data.get("code") != null || data.get("inviteCode") != null) && senderNameDic != null && senderID != null && timeInt != null) {

				sharedPreferences.edit().putString("name_" + senderID, senderNameDic).apply();//name speichern

				String code;
				if (data.get("inviteCode") != null) {
					code = String.valueOf(data.get("inviteCode"));
					String inviteCodeArr;
					inviteCodeArr = sharedPreferences.getString("inviteCodeArrayNeu", null);
					ArrayList<String> inviteCodeArray = gson.fromJson(inviteCodeArr, typeString);
					if (inviteCodeArray == null) {
						inviteCodeArray = new ArrayList<>();
					}
					if (!inviteCodeArray.contains(senderID)) {
						inviteCodeArray.add(senderID);
						inviteCodeArr = gson.toJson(inviteCodeArray);

						sharedPreferences.edit().putString("inviteCodeArrayNeu", inviteCodeArr).apply();

						sharedPreferences.edit().putInt("extraCDE", sharedPreferences.getInt("extraCDE", 0) + sharedPreferences.getInt("inviteCDE", 2)).apply();
						sharedPreferences.edit().putInt("restCoins", sharedPreferences.getInt("restCoins", 0) + 500).apply();
					}
				} else {
					code = String.valueOf(data.get("code"));
				}

				// The entry's msgID is empty and it is only added when no chat with this sender
				// exists; an existing entry is never replaced here.
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("userName", senderNameDic);
				hashMap.put("userID", senderID);
				hashMap.put("text", context.getString(R.string.CHAT_UEBER_CODE, String.valueOf(data.get("cn"))));
				hashMap.put("timeInt", timeInt);
				hashMap.put("msgID", "");

				if (!chattingIDs.contains(senderID)) {//wenn es diesen chat noch nicht gab --> hinzufügen

					chatListArray.add(hashMap);
					chatListString = gson.toJson(chatListArray);
					sharedPreferences.edit().putString("chatListArray", chatListString).apply();
					if (!notOpenedArray.contains(senderID)) {
						notOpenedArray.add(senderID);
						chatListString = gson.toJson(notOpenedArray);
						sharedPreferences.edit().putString("notOpenedArray", chatListString).apply();
					}

				}

				// The "cn" value is stored per sender, and updateSeenEntry receives the code
				// together with the "e" marker.
				sharedPreferences.edit().putString("code_" + senderID, String.valueOf(data.get("cn"))).apply();

				mainScreen.updateSeenEntry(sharedPreferences, senderID, code, "e");

				String chattedIDsString = sharedPreferences.getString("chattedIds", null);
				ArrayList<String> chattedIDs = gson.fromJson(chattedIDsString, typeString);
				if (chattedIDs == null) {
					chattedIDs = new ArrayList<>();
				}

				if (!chattedIDs.contains(senderID)) {
					mainScreen.addChattedId(senderID, sharedPreferences);
				}
			} else if (unserverMsgID != null && timeInt != null && data.get("r") != null) {//gelesen-status des empfängers speichern

				// The read status is stored per "r" value and holds only the newest msgID and
				// time. With a stored time of 1000, an incoming 1200 overwrites it and 900 is
				// ignored; a missing key or missing time always allows the write.
				String key = "heReadKey_" + (String) data.get("r");

				Type hereadType = new StringMapTypeToken3(this).getType();
				HashMap<String, String> schonGesendetDic = new HashMap<>();
				String schonGesendetDicString = sharedPreferences.getString(key, null);
				schonGesendetDic = gson.fromJson(schonGesendetDicString, hereadType);
				if (schonGesendetDic == null) {
					schonGesendetDic = new HashMap<>();
				}
				HashMap<String, String> schonGesendetDic3 = new HashMap<>();
				schonGesendetDic3.put("msgID", unserverMsgID);
				schonGesendetDic3.put("time", "" + timeInt);

				if (sharedPreferences.getString(key, "").equals("") || schonGesendetDic.get("time") == null || singleTime > Long.parseLong(schonGesendetDic.get("time"))) {
					sharedPreferences.edit().putString(key, gson.toJson(schonGesendetDic3)).apply();

				}
			} else if (data.get("verified") != null) {
				if (!((String) data.get("verified")).equals("0")) {
					if (data.get("abd") == null || data.get("ags") == null) {
						return;
					}
					String dateString = String.valueOf(data.get("abd"));
					//jahr, monat und tag als yyyyMMdd:
					if (dateString.length() == 8) {
						int bYear = Integer.parseInt(dateString.substring(0, 4));
						int bMonth = Integer.parseInt(dateString.substring(4, 6));
						int bDay = Integer.parseInt(dateString.substring(6, 8));
						Calendar c = Calendar.getInstance();
						c.set(bYear, bMonth - 1, bDay);
						sharedPreferences.edit().putLong("birthday", c.getTimeInMillis()).apply();
					}
					sharedPreferences.edit().putString("gender", String.valueOf(data.get("ags"))).apply();
					sharedPreferences.edit().putString("verifiedProfile", "4").apply();
					// apply() updates the in-memory value at once, so this read already sees the
					// gender written two lines above.
					if (sharedPreferences.getString("gender", "m").equals("w")) {
						sharedPreferences.edit().putString("hochwertigeChats", "2").apply();
					}
				} else {
					sharedPreferences.edit().remove("verifiedProfile").apply();
				}
			} else if (data.get("specialCDE") != null || data.get("specialChat") != null || data.get("specialBoost") != null || data.get("specialRequestAgain") != null) {

				if (data.get("specialCDE") != null) {
					sharedPreferences.edit().putInt("extraCDE", sharedPreferences.getInt("extraCDE", 0) + Integer.parseInt((String) data.get("specialCDE"))).apply();

				}
				if (data.get("specialChat") != null) {
					sharedPreferences.edit().putInt("extraChat", sharedPreferences.getInt("extraChat", 0) + Integer.parseInt((String) data.get("specialChat"))).apply();
				}
				if (data.get("specialBoost") != null) {
					sharedPreferences.edit().putInt("extraBoost", sharedPreferences.getInt("extraBoost", 0) + Integer.parseInt((String) data.get("specialBoost"))).apply();
				}
				if (data.get("specialRequestAgain") != null) {
					sharedPreferences.edit().remove("requestedArray").apply();
					sharedPreferences.edit().remove("deniedArray").apply();
				}

			} else if (data.get("cheatPower") != null) {


				// cheatArray records each "y" value, and a repeat returns early, so one ID causes
				// at most one deduction.
				ArrayList<String> cheatingArr = new ArrayList<>();
				String requestsString = sharedPreferences.getString("cheatArray", null);
				cheatingArr = gson.fromJson(requestsString, typeString);
				if (cheatingArr == null) {
					cheatingArr = new ArrayList<>();
				}

				if (cheatingArr.contains(unserverMsgID)) {
					return;
				} else {
					cheatingArr.add(unserverMsgID);
					requestsString = gson.toJson(cheatingArr);
					sharedPreferences.edit().putString("cheatArray", requestsString).apply();
				}


				// Each known product string subtracts a fixed amount from extraBoost, and the
				// counter may go below zero; an unknown string still records the ID but deducts
				// nothing.
				switch ((String) data.get("cheatPower")) {
					case "1power_twiq_android": {
						sharedPreferences.edit().putInt("extraBoost", sharedPreferences.getInt("extraBoost", 0) - 10).apply();
						break;
					}
					case "2power_twiq_android": {
						sharedPreferences.edit().putInt("extraBoost", sharedPreferences.getInt("extraBoost", 0) - 40).apply();
						break;
					}
					case "3power_twiq_android": {
						sharedPreferences.edit().putInt("extraBoost", sharedPreferences.getInt("extraBoost", 0) - 100).apply();
						break;
					}
					case "4power_twiq_android": {
						sharedPreferences.edit().putInt("extraBoost", sharedPreferences.getInt("extraBoost", 0) - 6).apply();
						break;
					}
					case "5power_twiq_android": {
						sharedPreferences.edit().putInt("extraBoost", sharedPreferences.getInt("extraBoost", 0) - 30).apply();
						break;
					}
					case "6power_twiq_android": {
						sharedPreferences.edit().putInt("extraBoost", sharedPreferences.getInt("extraBoost", 0) - 60).apply();
						break;
					}
					default:
						break;
				}
			}
		}

	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test, and the appended separator
	 * keeps a sibling such as "s2" from matching base "s". An IOException counts as outside, so no
	 * download starts.
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Ban levels "1" to "4" map to 7, 30, 90 and 365 days, and any other value to 730 days. The
	 * end time in milliseconds is days × 86,400,000 plus timeInt: level "1" with timeInt "1000"
	 * gives 604,801,000. The product is computed as a double, so 730 days (63,072,000,000) does
	 * not overflow an int.
	 */
	public void applyBan(String banLevel, String timeInt, Context context, int banType) {
		double extraTime = 0;//sperrdauer in tagen
		switch (banLevel) {
			case "1":
				extraTime = 7.0;
				break;
			case "2":
				extraTime = 30.0;
				break;
			case "3":
				extraTime = 90.0;
				break;
			case "4":
				extraTime = 365.0;
				break;
			default:
				extraTime = 730.0;
				break;
		}
		long bannedSeconds = (long) (extraTime * 1000 * 60 * 60 * 24 + Long.parseLong(timeInt));

		SharedPreferences sharedPreferences = context.getSharedPreferences("com.ixvebex.app", Context.MODE_PRIVATE);

		String db = "banned";
		// Only banType 2 selects "bannedFeed"; every other value writes "banned".
		if (banType == 2) {
			db = "bannedFeed";
		}
		sharedPreferences.edit().putLong(db, bannedSeconds).apply();

		// apply() makes the new end time visible in memory at once, so isBanned can read it right
		// away. When it reports a ban, the Firestore document in collection "p" named by the
		// stored googleID is deleted without waiting for the result, and "updated" is set to the
		// current time.
		if (new MainScreen().isBanned(context)) {
			com.google.firebase.firestore.CollectionReference db3 = FirebaseFirestore.getInstance()
					.collection("p");
			db3.document((String) Objects.requireNonNull(sharedPreferences.getString("googleID", "abc"))).delete();
			sharedPreferences.edit().putLong("updated", Calendar.getInstance().getTimeInMillis()).apply();
		}
	}


}
