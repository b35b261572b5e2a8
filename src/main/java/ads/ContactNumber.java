/*
 * Data holder for one phone number row that ties a number string to the id of its owning contact;
 * the row's own id can be set but has no getter here.
 */
package ads;

public class ContactNumber {

    int _id;

    /**
     * Id of the owning contact row; ContactsDatabase filters number rows by this value.
     */
    int _conatctId;
    String _number;

    // constructor
    public ContactNumber(int id, int contactid, String number) {
        this._id = id;

        this._conatctId = contactid;
        this._number = number;
    }

    // constructor
    public ContactNumber( int contactid, String number) {

        // _id keeps its int default 0 here.
        this._conatctId = contactid;
        this._number = number;
    }


    public int getContactId() {
        return this._conatctId;
    }

    public void setContactId(int contactId) {
        this._conatctId = contactId;
    }

    public String getNumber() {
        return this._number;
    }

    // setting phone number
    public void setNumber(String number) {
        this._number = number;
    }

    // setting id
    public void setId(int id) {
        this._id = id;
    }
}
