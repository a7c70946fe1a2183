package unnamed;

/**
 * What a tutor request sends: the contact details, the subject and the tutor.
 */
public class TutorRequestBody {
    private String name;
    private String email;
    private String phone;
    private String zipCode;
    private long subjectId;
    private long tutorId;

    public void setName(String name) { this.name = name; }

    public void setEmail(String email) { this.email = email; }

    public void setPhone(String phone) { this.phone = phone; }

    public void setZipCode(String zipCode) { this.zipCode = zipCode; }

    public void setSubjectId(long subjectId) { this.subjectId = subjectId; }

    public void setTutorId(long tutorId) { this.tutorId = tutorId; }
}
