/*
 * Holds one list row for CustomAdapter: two names, a color string for each, the correlation
 * between them, and two indexes for the second item. The constructor sets every field, and no
 * method here changes them afterwards.
 */
package symptoms.diary.tracker;

// class DataModel is used by CustomAdapter to fill listView(object=line)
public class DataModel {
    // define fields
    String name1;
    String name2;
    /**
     * Boxed Float, so it may be null; CustomAdapter shows it with "%.1f".
     */
    Float correlation;
    /**
     * Must be a string Color.parseColor accepts, because CustomAdapter parses it for the text
     * color.
     */
    String color1;
    String color2;
    int itemIndex2;
    int subItemIndex2;


    public DataModel(String name1, String name2, Float correlation, String color1, String color2, int idx_item, int idx_subitem) {
        this.name1=name1;
        this.name2=name2;
        this.correlation=correlation;
        this.color1=color1;
        this.color2=color2;
        this.itemIndex2=idx_item;
        this.subItemIndex2=idx_subitem;
    }

    // methods to get fields
    public String getname1() {
        return name1;
    }

    public String getname2() {
        return name2;
    }

    public Float getcorrelation() {
        return correlation;

    }

    public String getColor1() {
        return color1;
    }

    public String getColor2() {
        return color2;
    }

    public int getItemIndex2(){
        return itemIndex2;
    }

    public int getSubItemIndex2(){
        return subItemIndex2;
    }

}
