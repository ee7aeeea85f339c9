package unnamed;

public interface ResponseConverter {
    public ConvertedResponse convert(RawResponse response);
}
