/*
 * Builds a user from a server JSON object, keeps that raw JSON as its string form, and carries the
 * user between Android components as a Parcelable. Role checks and the formatted role list read
 * the roles list filled at construction. The ISearchableItem methods let users be listed and
 * sorted by name under first-letter headers, with the login as the identifier.
 */
package com.zenmeren.iproma.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmeren.commons.utils.StringUtils;

import java.util.ArrayList;

import java9.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseModel implements Parcelable, ISearchableItem {

	/**
	 * Role strings that hasRole compares, with exact case, against the entries of the JSON
	 * userRoles array.
	 */
	public static final String ROLE_ADMINISTRADOR = "ADMINISTRADOR";
	public static final String ROLE_CONSULTA = "CONSULTA";
	public static final String ROLE_SINAC = "SINAC";
	public static final String ROLE_PREREGISTRO = "PREREGISTRO";
	public static final String ROLE_XLS_AVANZADO = "XLSAVANZADO";

	private String login;
	private String name;
	private String userToken;
	private ArrayList<String> roles;
	private Long companyId;
	private long lastPrivacyPolicyAccepted;

	private String originalJSON;

	public User(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		originalJSON = jsonObject.toString();
		login = jsonObject.getString("login");
		// name falls back to requesterName when absent, and optString yields an empty string when
		// both are missing.
		name = jsonObject.optString("name", jsonObject.optString("requesterName"));
		userToken = jsonObject.optString("userToken");
		// optLong returns 0 when companyId is absent, so a missing company is stored as 0 rather
		// than null.
		companyId = jsonObject.optLong("companyId");
		// -1 marks a user whose JSON carries no accepted privacy policy version.
		lastPrivacyPolicyAccepted = jsonObject.optLong("lastPrivacyPolicyAccepted",-1);

		roles = new ArrayList<>();
		// Without userRoles the list stays empty, so hasRole returns false for every role.
		if (jsonObject.has("userRoles")) {
			JSONArray rolesArray = jsonObject.getJSONArray("userRoles");
			for (int i = 0; i < rolesArray.length(); i++) {
				roles.add(rolesArray.getString(i));
			}
		}
	}

	public String getLogin() {
		return login;
	}

	public String getName() {
		return name;
	}

	public String getUserToken() {
		return userToken;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public ArrayList<String> getRoles() {
		return roles;
	}

	public boolean hasRole(String role) {
		return roles.contains(role);
	}

	public long getLastPrivacyPolicyAcceptedVersion() { return lastPrivacyPolicyAccepted; }

	public String getUserRolesFormatted() {
		String roleString = "";
		// Joins lowercased roles with commas before capitalize, e.g. [ADMINISTRADOR, CONSULTA]
		// gives "administrador, consulta"; no roles gives an empty string.
		for (int i = 0; i < getRoles().size(); i++) {
			roleString+=getRoles().get(i).toLowerCase();
			if (i != getRoles().size()-1) {
				roleString+=", ";
			}
		}
		return StringUtils.capitalize(roleString);
	}


	@Override
	public String toString() {
		return originalJSON;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.login);
		dest.writeString(this.name);
		dest.writeString(this.userToken);
		dest.writeStringList(this.roles);
		dest.writeString(this.originalJSON);
		dest.writeValue(this.companyId);
		dest.writeLong(this.lastPrivacyPolicyAccepted);
	}

	protected User(Parcel in) {
		this.login = in.readString();
		this.name = in.readString();
		this.userToken = in.readString();
		this.roles = in.createStringArrayList();
		this.originalJSON = in.readString();
		this.companyId = (Long) in.readValue(Long.class.getClassLoader());
		this.lastPrivacyPolicyAccepted = in.readLong();
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	@Override
	public String getId() {
		return getLogin();
	}

	@Override
	public String getItemTitle() {
		return getName();
	}

	@Override
	public String getItemSubtitle() {
		return null;
	}

	@Override
	public boolean hasSubtitle() {
		return false;
	}

	@Override
	public boolean showFirstLetterHeader() {
		return true;
	}

	@Override
	public int compareTo(ISearchableItem iSearchableItem) {
		// Orders users by name; a null item, or one that is not a User, compares as equal (0).
		return Optional.ofNullable(iSearchableItem)
				.filter(User.class::isInstance)
				.map(User.class::cast)
				.map(User::getName)
				.map(getName()::compareTo)
				.orElse(0);
	}
}
