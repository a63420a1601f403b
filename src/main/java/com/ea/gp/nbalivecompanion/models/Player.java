/*
 * Holds one player's profile: name and background strings, appearance choices as ints and a
 * SkinType, and an optional PlayerRender. clone makes a shallow copy through Object.clone. The
 * hair and facial hair ids have getters but no setters in this class.
 */
package com.ea.gp.nbalivecompanion.models;

/**
 * The player profile, stored as Gson JSON by the preference manager, so every field is a plain
 * value. Fields missing from stored JSON keep the defaults below: no skin type or skin tone, no
 * hair or facial hair choice, gender 0 (male) and no render.
 */
public class Player implements Cloneable {

    private String firstName;
    private String lastName;
    private String commentaryName;
    private String country;
    private String state;
    private String city;
    private String school;
    private String jerseyNumber;
    private String handedness;
    private String team;
    /**
     * SkinType.Invalid marks that no skin type has been chosen yet.
     */
    private SkinType skinType = SkinType.Invalid;
    /**
     * -1, from Asset.INVALID_SKIN_TONE, means no tone has been chosen.
     */
    private int skintone = Asset.INVALID_SKIN_TONE;
    private int gender;
    /**
     * -1 means no hair is chosen. The facial hair field uses the same number but is kept apart
     * from this one.
     */
    private int hairId = Asset.BLANK_HAIR_ID;
    private int facialHairId = Asset.BLANK_FACIAL_HAIR_ID;
    /**
     * Null until a render is set.
     */
    private PlayerRender render;

    public Player() {
    }

    /**
     * Every field is a String, an enum, an int or a PlayerRender, none of which can be changed
     * after creation, so a field-by-field copy is independent: setters on the clone leave this
     * player unchanged.
     */
    @Override
    public Player clone() {
        try {
            // Object.clone copies each field value, so the copy points at the same PlayerRender
            // object. Using a setter on the copy replaces its own field only.
            return (Player) super.clone();
        } catch (CloneNotSupportedException e) {
            // Player implements Cloneable, so this catch is never reached unless that declaration
            // is removed.
            throw new AssertionError(e);
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCommentaryName() {
        return commentaryName;
    }

    public void setCommentaryName(String commentaryName) {
        this.commentaryName = commentaryName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getJerseyNumber() {
        return jerseyNumber;
    }

    public void setJerseyNumber(String jerseyNumber) {
        this.jerseyNumber = jerseyNumber;
    }

    public String getHandedness() {
        return handedness;
    }

    public void setHandedness(String handedness) {
        this.handedness = handedness;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public SkinType getSkinType() {
        return skinType;
    }

    /**
     * There is no null check, so passing null replaces the Invalid marker with null.
     */
    public void setSkinType(SkinType skinType) {
        this.skinType = skinType;
    }

    public int getSkintone() {
        return skintone;
    }

    public void setSkintone(int skintone) {
        this.skintone = skintone;
    }

    /**
     * The Gender value: 0 for male, 1 for female.
     */
    public int getGender() {
        return gender;
    }

    /**
     * Any int is stored; nothing limits it to 0 or 1.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHairId() {
        return hairId;
    }

    public int getFacialHairId() {
        return facialHairId;
    }

    public PlayerRender getRender() {
        return render;
    }

    public void setRender(PlayerRender render) {
        this.render = render;
    }
}
