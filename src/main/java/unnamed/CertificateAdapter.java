/*
 * Binds a list of CertificateData, held by reference, to rows showing a title and a formatted
 * issue date. Which of the open and download icons shows is worked out on every bind from whether
 * the file path exists, so rebinding a row after a download switches the icon. Each holder
 * registers itself once as the click handler of its title, open and download views. It reports the
 * tapped view and the row position, so the listener tells the three apart by the view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.R;
import com.application.beans.CertificateData;

import java.util.ArrayList;

/**
 * The certificate rows: title and issue date, with the open icon when the PDF is on the device
 * and the download icon when it is not. Taps on the title and the icons go to the listener.
 */
public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.CertificateViewHolder> {

    /** Told which view of which row was tapped. */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private final ArrayList<CertificateData> certificates;
    private final ItemClickListener listener;

    public CertificateAdapter(AppCompatActivity activity, ArrayList<CertificateData> certificates, ItemClickListener listener) {
        this.inflater = LayoutInflater.from(activity);
        this.certificates = certificates;
        this.listener = listener;
    }

    @Override
    public CertificateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CertificateViewHolder(inflater.inflate(R.layout.row_certificate, parent, false));
    }

    @Override
    public void onBindViewHolder(CertificateViewHolder holder, int position) {
        CertificateData certificate = certificates.get(position);
        holder.titleView.setText(certificate.getTitle());
        holder.dateView.setText(AppUtils.formatDateMonthYear(certificate.getIssuedDate()));
        // Exactly one of the two icons is visible in each row. For example, a certificate with no
        // file on the device shows only the download icon.
        boolean downloaded = AppUtils2.fileExists(certificate.getFilePath());
        holder.openView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        holder.downloadView.setVisibility(downloaded ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because the count reads its size directly.
        return certificates.size();
    }

    public class CertificateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatTextView titleView;
        public AppCompatTextView dateView;
        public AppCompatImageView openView;
        public AppCompatImageView downloadView;

        public CertificateViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_broadcast_pdf_title);
            dateView = itemView.findViewById(R.id.tv_certificate_date);
            openView = itemView.findViewById(R.id.iv_certificate_pdf_open);
            downloadView = itemView.findViewById(R.id.iv_certificate_pdf_download);
            // The handlers are set once per holder rather than on each bind, so they look up the
            // position when the tap happens.
            titleView.setOnClickListener(this);
            openView.setOnClickListener(this);
            downloadView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder that has left the adapter, or is not yet bound, reports NO_POSITION, and
            // the tap is dropped. A null listener also drops it.
            if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, getBindingAdapterPosition());
            }
        }
    }
}
