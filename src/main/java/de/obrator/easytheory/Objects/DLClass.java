/*
 * Plain data holder for one class record: its uid and a parent uid, name and title, point counts,
 * a status, an exclusion list and two flags.
 */
package de.obrator.easytheory.Objects;

public class DLClass {

    public Integer classUID;
    public Integer parentClassUID;
    public String className;
    public String classTitle;
    public Integer failurePoints;
    public Integer totalAdditive;
    public Integer totalBasic;
    public Integer status;
    public String excludeClass[];
    public boolean fivePoints;
    public boolean isErwClass;


}
