/*
 * Plain data holder for a contact row: an integer id and a name, both readable and writable after
 * construction.
 */
package ads;

public class Contact {

    int _id;
    String _name;

    // constructor
    public Contact(int id, String name) {
        this._id = id;
        this._name = name;
    }

    // constructor
    public Contact(String name) {
        // The id stays at the int default 0 until setId is called.
        this._name = name;
    }

    // getting ID
    public int getId() {
        return this._id;
    }

    // setting id
    public void setId(int id) {
        this._id = id;
    }

    // getting name
    public String getName() {
        return this._name;
    }

    // setting name
    public void setName(String name) {
        this._name = name;
    }
}
