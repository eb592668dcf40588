#!/bin/sh
# Writes the hg19 sequences of the regions of the BED file $1 to the FASTA file $2, each in the
# orientation of its strand (column 6). HG19_FASTA points at another genome FASTA file.
bedtools getfasta -s -fi "${HG19_FASTA:-/Users/user/Data/genome/human/hg19/chromFa/hg19.fa}" -bed "$1" -fo "$2"
