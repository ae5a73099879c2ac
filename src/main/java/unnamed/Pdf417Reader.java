package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class Pdf417Reader implements Reader {

    /**
     * Locates and decodes a PDF417 code in an image.
     *
     * @return the first {@link Result} decoded from the {@link BinaryBitmap}
     * @throws NotFoundException if a PDF417 code cannot be found
     */
    @Override
    public Result decode(final BinaryBitmap image) {
        return decode(image, null);
    }

    @Override
    public Result decode(final BinaryBitmap image, final Map<DecodeHintType, ?> hints) {
        try {
            final Result[] result = decodeAll(image, hints, false);
            if (result != null && result.length != 0 && result[0] != null) {
                return result[0];
            }
            throw NotFoundException.getNotFoundInstance();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * Detects and decodes the PDF417 codes in an image.
     *
     * @param image    The {@link BinaryBitmap} to be decoded
     * @param hints    Any {@link DecodeHintType} hints that are applicable to this decoder
     * @param multiple If true, then the outcome may contain multiple codes
     * @return an array of {@link Result} elements representing all barcodes found
     * @throws NotFoundException if a PDF417 code cannot be found
     * @throws ChecksumException if a PDF417 cannot be decoded correctly
     * @throws FormatException   if a PDF417 cannot be decoded
     */
    public static Result[] decodeAll(final BinaryBitmap image, final Map<DecodeHintType, ?> hints,
                                     final boolean multiple)
            throws ChecksumException, FormatException, NotFoundException {

        final List<Result> results = new ArrayList<>();
        final PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);

        for (final ResultPoint[] points : detectorResult.getPoints()) {

            final DecoderResult decoderResult =
                    PDF417ScanningDecoder.decode(detectorResult.getBits(),
                            points[4],
                            points[5],
                            points[6],
                            points[7],
                            minWidth(points),
                            maxWidth(points));
            final Result result =
                    new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            final PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    public static int minWidth(final ResultPoint[] points) {
        return Math.min(Math.min(minColumnDistance(points[0], points[4]), minColumnDistance(points[6], points[2]) * 17 / 18),
                Math.min(minColumnDistance(points[1], points[5]), minColumnDistance(points[7], points[3]) * 17 / 18));
    }

    public static int minColumnDistance(final ResultPoint point1, final ResultPoint point2) {
        if (point1 == null || point2 == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(point1.getX() - point2.getX());
    }

    public static int maxWidth(final ResultPoint[] points) {
        return Math.max(Math.max(columnDistance(points[0], points[4]), columnDistance(points[6], points[2]) * 17 / 18),
                Math.max(columnDistance(points[1], points[5]), columnDistance(points[7], points[3]) * 17 / 18));
    }

    public static int columnDistance(final ResultPoint point1, final ResultPoint point2) {
        if (point1 == null || point2 == null) {
            return 0;
        }
        return (int) Math.abs(point1.getX() - point2.getX());
    }

    /**
     * Rethrows the given throwable unchanged without declaring its checked type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
