/*
 * Holds one contact row for the list adapter: id, phone number, display name, and flags for
 * showing the number, favourite and temporary status. Equality and hashing use the name, the
 * number and the three flags but not the id, so two entries with different ids and equal other
 * fields count as equal.
 */
package com.fenretro;

public class GuiContact implements Item {
    private int id;
    private String phoneNumber;
    private String displayName;
    private boolean displayPhoneNumber;
    private boolean isFavori;
    private boolean isTmpContact;

    public boolean isFavori() {
        return isFavori;
    }

    public void setFavori(final boolean isFavori) {
        this.isFavori = isFavori;
    }


    public int getId() {
        return id;
    }


    public void setId(final int id) {
        this.id = id;
    }


    public String getPhoneNumber() {
        return phoneNumber;
    }


    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public String getDisplayName() {
        return displayName;
    }


    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public boolean isDisplayPhoneNumber() {
		return displayPhoneNumber;
	}

	public void setDisplayPhoneNumber(boolean displayPhoneNumber) {
		this.displayPhoneNumber = displayPhoneNumber;
	}

	public boolean isTmpContact() {
		return isTmpContact;
	}

	public void setTmpContact(boolean isTmpContact) {
		this.isTmpContact = isTmpContact;
	}

	@Override
	public boolean isSection() {
		return false;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GuiContact that = (GuiContact) o;

        if (displayPhoneNumber != that.displayPhoneNumber) return false;
        if (isFavori != that.isFavori) return false;
        if (isTmpContact != that.isTmpContact) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        return !(phoneNumber != null ? !phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null);

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, multiplying by 31 at each step, so equal
        // objects always produce the same hash.
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        result = 31 * result + (displayPhoneNumber ? 1 : 0);
        result = 31 * result + (isFavori ? 1 : 0);
        result = 31 * result + (isTmpContact ? 1 : 0);
        return result;
    }
}
